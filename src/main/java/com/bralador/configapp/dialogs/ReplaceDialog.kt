/*
 * Shows a device-replacement step in which the user scans a barcode to obtain a Bluetooth address,
 * the dialog connects to that address and, once device information is resolved, reports it through
 * deviceConfigured and fills the progress ring. The companion show() builds the dialog from a
 * ConfigurableDevice. It wraps getParameters so parameters are returned only while
 * sendParameters() is true, and derives the LIN bus count for SCB devices. When the finish
 * listener fires, the dialog closes either unconditionally or according to checkIfDismissedDialog.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.views.RoundProgressView
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import com.google.zxing.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReplaceDialog(
    context: Context,
    getParameters: (DeviceInfo) -> ThorApplicationParametersWrapper?,
    getCurrentStatus: () -> String,
    private val sendParameters: () -> Boolean,
    deviceType: DeviceType,
    linCo: Int,
    noUsedBuses: Int? = null,
    singleConfiguration: Boolean = false,
    errorAppear: ((Throwable) -> Unit)? = null,
    skip: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
    previous: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
    dismissed: (() -> Unit)? = null,
    currentProcessProgress: ((ConfigurationDialog) -> Float)? = null,
    deviceConfigured: (ConfigurationDialog, DeviceInfo) -> Unit,
    checkIfDismissedDialog: (() -> Boolean)? = null,
    knownDevicesAddresses: List<String> = listOf()
) : ConfigurationDialog(
    context, 0f,
    getParameters,
    getCurrentStatus, deviceType, linCo, noUsedBuses,
    singleConfiguration, singleConfiguration,
    errorAppear, skip, previous, dismissed, currentProcessProgress,
    deviceConfigured, knownDevicesAddresses, checkIfDismissedDialog
) {

    /**
     * The decoded address string is split into two-character pairs joined with colons, so
     * "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". If no address can be read, a localized error is
     * shown instead and no connection is attempted.
     */
    override fun onNewBarcodeScanResult(barcode: Result) {
        getBtAddressHitFromBarchodeScanResult(barcode)
            ?.chunked(2)?.joinToString(":")?.let { address ->
                launch(Dispatchers.Main) {
                    hideBarcodeScanner()
                }
                connectAndPerform(address, onConnected)
            } ?: run {
                // This launch uses the dialog's own scope with its default context rather than an
                // explicit main dispatcher.
                launch {
                    val errorMessage = context.getString(R.string.barcode_invalid_address)
                    ErrorService.displayError(text = errorMessage)
                }
        }
    }

    /**
     * Everything runs on the main dispatcher because it touches views. deviceConfigured is called
     * first, and only then is the finish listener installed and the progress view switched on.
     */
    fun onDeviceInfoResolved(deviceInfo: DeviceInfo) {
        launch(Dispatchers.Main) {
            deviceConfigured(this@ReplaceDialog, deviceInfo)

            // If no checkIfDismissedDialog is supplied, the dialog always dismisses. If it is
            // supplied, the dialog dismisses only when it returns true and otherwise stays open.
            setFinishListener {
                checkIfDismissedDialog?.invoke()?.let { isDialogDismissed ->
                    if (isDialogDismissed) {
                        dismiss()
                    }
                } ?: dismiss()
            }

            hideBarcodeScanner()

            // The connect image is hidden and the round progress view is shown in its place, so
            // the progress set to 1f below is visible.
            findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image)
                .apply {
                    visibility = View.GONE
                }
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress)
                .apply {
                    visibility = View.VISIBLE
                }
            updateCircleProgress(1f)
        }
    }

    companion object {
        fun show(
            context: Context,
            getParameters: (DeviceInfo) -> ThorApplicationParametersWrapper?,
            getCurrentStatus: () -> String,
            sendParameters: () -> Boolean,
            device: ConfigurableDevice,
            singleConfiguration: Boolean = false,
            skip: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
            previous: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
            dismissed: (() -> Unit)? = null,
            currentProcessProgress: ((ConfigurationDialog) -> Float)? = null,
            deviceConfigured: (ConfigurationDialog, DeviceInfo) -> Unit,
            checkIfDismissedDialog: (() -> Boolean)? = null,
            knownDevicesAddresses: List<String> = listOf()
        ) {
            // Parameters are only provided when they are to be sent
            val parametersIfSending: (DeviceInfo) -> ThorApplicationParametersWrapper? = {
                if (sendParameters())
                    getParameters(it)
                else
                    null
            }
            // For an SCB, this takes the highest "linBus" value among its leafs, so leafs on buses
            // 1 and 3 give 3. It falls back to 1 when leafs or the maximum is null. Every other
            // device type gets null.
            val noUsedBuses: Int? =
                if (device is SCB) device.leafs?.max("linBus")?.toInt() ?: 1 else null
            // The device address is passed in the linCo position, and errorAppear is always null
            // from this entry point.
            ReplaceDialog(
                context, parametersIfSending, getCurrentStatus, sendParameters,
                device.type, device.address, noUsedBuses, singleConfiguration,
                dismissed = dismissed, skip = skip, previous = previous,
                currentProcessProgress = currentProcessProgress,
                deviceConfigured = deviceConfigured, errorAppear = null,
                checkIfDismissedDialog = checkIfDismissedDialog,
                knownDevicesAddresses = knownDevicesAddresses
            ).show()
        }
    }
}
