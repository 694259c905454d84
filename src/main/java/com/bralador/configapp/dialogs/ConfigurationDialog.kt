/*
 * A Bluetooth configuration dialog built on ConnectionDialog that connects to one device, gives it
 * a bus address and optionally writes a parameter file to it. While scanning, each found device is
 * filed under one of two slots, already configured or not, using configuredDevicesMap.
 * isConfiguredDeviceAddressPreferred picks which slot becomes
 * currentlyScannedDeviceBluetoothAddress and how the address text is drawn. A pause toggle turns
 * the scan and QR buttons into skip and previous buttons that call back to the caller. On
 * connection, onConnected reads identity strings, reassigns the bus address, reports the device on
 * the main thread, and then either uploads parameters and restarts the device or applies the
 * CCM-only steps.
 */
package com.bralador.configapp.dialogs

import android.bluetooth.le.ScanResult
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.utils.SoftwareUtils
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.javacomm.bcp.BcpAddress
import com.bralador.javacomm.bcp.msgs.AddressSetCmd
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import com.bralador.javacomm.bcp.msgs.OpenReq
import com.bralador.javacomm.bcp.msgs.RestartReq
import com.bralador.javacomm.bcp.msgs.StopAdvertiseFileCmd
import com.bralador.javacomm.bt.ThorFile
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import com.bralador.thor.ThorApplicationParameters
import com.bralador.thor.parameterFile.ParameterFileGenerator
import java.util.UUID
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each step is driven by the constructor callbacks. getParameters decides whether a parameter
 * upload happens, skip and previous handle paused navigation, and deviceConfigured receives the
 * device data read over BCP. linCo is the bus address assigned to the connected device.
 */
open class ConfigurationDialog(
    context: Context,
    initProgress: Float,
    private val getParameters: (DeviceInfo) -> ThorApplicationParametersWrapper?,
    getCurrentStatus: () -> String,
    var deviceType: DeviceType,
    var linCo: Int,
    private val noUsedBuses: Int? = null,
    hideProcessProgress: Boolean = false,
    hidePause: Boolean = false,
    private val errorAppear: ((Throwable) -> Unit)? = null,
    private val skip: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
    private val previous: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
    dismissed: (() -> Unit)? = null,
    private val currentProcessProgress: ((ConfigurationDialog) -> (Float))? = null,
    val deviceConfigured: ((ConfigurationDialog, DeviceInfo) -> Unit),
    knownDevicesAddresses: List<String> = listOf(),
    val checkIfDismissedDialog: (() -> Boolean)? = null
) : ConnectionDialog(
    context,
    context.getString(R.string.connect_to, deviceType.name),
    deviceType.icon, initProgress,
    hideProcessProgress = hideProcessProgress,
    getCurrentStatus = getCurrentStatus,
    dismissed = dismissed,
    additionalButtons = *arrayOf(
        ButtonConfig(
            context.getDrawable(R.drawable.ic_pause),
            ContextCompat.getColor(context, R.color.c5),
            context.getString(R.string.pause),
            CustomButtonBackground.GRAY,
            R.id.dialog_content_configure_connect_to_pause_btn
        ),
    )
) {
    /**
     * The id matches the extra ButtonConfig handed to ConnectionDialog, so the view lookup finds
     * the button that the superclass created.
     */
    protected val pauseResumeBtn: CustomButton = findViewById(R.id.dialog_content_configure_connect_to_pause_btn)
    /**
     * Toggled only by the pause button; while true, the connect and QR click handlers call
     * skipDevice and previousDevice instead of the superclass behaviour.
     */
    var isConfigurationPaused = false
    /**
     * Flipped by tapping the address text during an LE scan; it only matters when both address
     * slots hold a value.
     */
    var isConfiguredDeviceAddressPreferred = false

    companion object {
        /**
         * Builds the dialog from a stored device and shows it. singleConfiguration is passed as
         * both hideProcessProgress and hidePause, so a single configuration shows neither the
         * process progress nor the pause button.
         */
        fun show(
            context: Context,
            initProgress: Float,
            getParameters: (DeviceInfo) -> ThorApplicationParametersWrapper?,
            getCurrentStatus: () -> String,
            device: ConfigurableDevice,
            singleConfiguration: Boolean,
            errorAppear: ((Throwable) -> Unit)? = null,
            skip: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
            previous: ((ConfigurationDialog, DeviceType) -> Unit)? = null,
            dismissed: (() -> Unit)? = null,
            currentProcessProgress: ((ConfigurationDialog) -> (Float))? = null,
            deviceConfigured: (ConfigurationDialog, DeviceInfo) -> Unit,
            configuredDevicesAddresses: List<String> = listOf(),
            checkIfDismissedDialog: (() -> Boolean)? = null
        ) {
            // For an SCB this is the value of leafs.max("linBus") as an Int, or 1 when leafs or
            // that value is null; for any other device it is null, and the active-LIN step in
            // onConnected is then skipped.
            val noUsedBuses =
                (device as? SCB)?.let { it.leafs?.max("linBus")?.toInt() ?: 1 }
            // device.address is passed as linCo, so the stored address is what AddressSetCmd later
            // writes to the device.
            ConfigurationDialog(
                context, initProgress, getParameters, getCurrentStatus,
                device.type, device.address, noUsedBuses,
                singleConfiguration, singleConfiguration, errorAppear,
                skip, previous, dismissed, currentProcessProgress,
                { dialog, info ->
                    info.btAddress?.let { dialog.configuredDevicesMap.add(it) }
                    // The address is added to the set before the caller's callback runs, so later
                    // scans in this dialog treat the device as already configured.
                    deviceConfigured(dialog, info)
                }, configuredDevicesAddresses, checkIfDismissedDialog
            ).show()
        }
    }

    init {
        pauseResumeBtn.visibility = if (hidePause) View.GONE else View.VISIBLE
        // The handler clears the status, closes the barcode scanner, stops discovery and
        // re-enables both buttons before toggling. Both buttons need to be enabled because they
        // now act as skip/previous or scan/QR.
        pauseResumeBtn.setOnClickListener {
            updateProcessInfo(null)
            hideBarcodeScanner()
            cancelBtDiscoveringDevice()
            connectSkippBtn.isEnabled = true
            qrCodeButton.isEnabled = true
            isConfigurationPaused = !isConfigurationPaused
            if (isConfigurationPaused) {
                // Advertising is cancelled only when pausing; resuming does not restart it here.
                BtConnection.getInstance()?.cancelAdvertising()
                findViewById<ImageView>(R.id.dialog_content_configure_connect_to_icon).visibility =
                    View.GONE
                with(pauseResumeBtn) {
                    setImage(
                        context.getDrawable(R.drawable.ic_play)!!,
                        ContextCompat.getColor(context, R.color.c5)
                    )
                    setText(R.string.resume)
                }
                // While paused, the connect button shows skip and the QR button shows previous,
                // matching the routing in onConnectSkipButtonClicked and onQrCodeButtonClicked.
                connectSkippBtn.apply {
                    setImage(
                        context.getDrawable(R.drawable.redo)!!,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    setText(R.string.skip)
                }
                qrCodeButton.apply {
                    setImage(
                        context.getDrawable(R.drawable.ic_undo_variant)!!,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    setText(R.string.previous)
                }
            } else {
                // Resuming restores the original icons and labels.
                findViewById<ImageView>(R.id.dialog_content_configure_connect_to_icon).visibility =
                    View.VISIBLE
                with(pauseResumeBtn) {
                    setImage(
                        context.getDrawable(R.drawable.ic_pause)!!,
                        ContextCompat.getColor(context, R.color.c5)
                    )
                    setText(R.string.pause)
                }
                connectSkippBtn.apply {
                    setImage(
                        context.getDrawable(R.drawable.ic_bluetooth)!!,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    setText(R.string.scan)
                }
                qrCodeButton.apply {
                    setImage(
                        context.getDrawable(R.drawable.ic_qrcode_scan)!!,
                        ContextCompat.getColor(context, R.color.white)
                    )
                    setText(R.string.scan_qr)
                }
            }
        }
        // Tapping the address text swaps which slot is preferred, but only while an LE scan runs,
        // and then redraws the text.
        findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).setOnClickListener {
            if (isLeScanRunning()) {
                isConfiguredDeviceAddressPreferred = !isConfiguredDeviceAddressPreferred
                updateScannedDeviceTextView()
            }
        }
    }

    /**
     * Seeded from knownDevicesAddresses and grown only by the wrapper that show installs around
     * deviceConfigured. A dialog built directly with the constructor never adds to it.
     */
    private val configuredDevicesMap: MutableSet<String> = knownDevicesAddresses.toMutableSet()

    /**
     * An empty string means no unconfigured device has been seen since discovery last started.
     */
    var lastNotConfiguredDeviceAddress: String = ""

    /**
     * An empty string means no already-configured device has been seen since discovery last
     * started.
     */
    var lastConfiguredDeviceAddress: String = ""

    /**
     * Each scan result overwrites exactly one slot. For example, a new device followed by a known
     * one fills both slots, and a later new device replaces only the first slot.
     */
    override fun onNewBluetoothScanDeviceFound(device: ScanResult) {
        val address = device.device.address
        connectSkippBtn.isEnabled = true // is enabled from now on
        connectSkippBtn.setText(R.string.connect)
        if (configuredDevicesMap.contains(address)) lastConfiguredDeviceAddress = address
        else lastNotConfiguredDeviceAddress = address
        updateScannedDeviceAddress()
        updateScannedDeviceTextView()
    }

    /**
     * The configured address is chosen only when it is preferred and not empty; otherwise the
     * unconfigured slot is used, which may itself still be empty.
     */
    fun updateScannedDeviceAddress() {
        currentlyScannedDeviceBluetoothAddress = if (
            isConfiguredDeviceAddressPreferred && lastConfiguredDeviceAddress.isNotEmpty()
        ) lastConfiguredDeviceAddress
        else lastNotConfiguredDeviceAddress
    }

    /**
     * Draws the address text and also sets the target address. With only one slot filled, that
     * slot is shown and targeted, whatever the preference. With both filled, the preferred slot
     * comes first and is targeted, and everything after it, including the newline, is drawn at 0.7
     * size. With neither filled, the method returns and the text is left as it was.
     */
    fun updateScannedDeviceTextView() {
        if (isLeScanRunning()) {
            val preText1 =
                context.getString(R.string.new_address_with_placeholder, lastNotConfiguredDeviceAddress)
            val preText2 =
                context.getString(
                    R.string.configured_address_with_placeholder,
                    lastConfiguredDeviceAddress
                )
            val spannable = if (lastConfiguredDeviceAddress.isEmpty()) {
                if (lastNotConfiguredDeviceAddress.isNotEmpty()) {
                    currentlyScannedDeviceBluetoothAddress =
                        lastNotConfiguredDeviceAddress
                    SpannableString(
                        preText1
                    )
                } else null
            } else {
                if (lastNotConfiguredDeviceAddress.isEmpty()) {
                    if (lastConfiguredDeviceAddress.isNotEmpty()) {
                        currentlyScannedDeviceBluetoothAddress =
                            lastConfiguredDeviceAddress
                        SpannableString(
                            preText2
                        )
                    } else null
                } else if (isConfiguredDeviceAddressPreferred) {
                    val text = preText2 + "\n" + preText1
                    currentlyScannedDeviceBluetoothAddress =
                        lastConfiguredDeviceAddress
                    SpannableString(text).also {
                        it.setSpan(
                            RelativeSizeSpan(0.7f),
                            preText2.length,
                            text.length,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }
                } else {
                    val text = preText1 + "\n" + preText2
                    currentlyScannedDeviceBluetoothAddress =
                        lastNotConfiguredDeviceAddress
                    SpannableString(text).also {
                        it.setSpan(
                            RelativeSizeSpan(0.7f),
                            preText1.length,
                            text.length,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                    }
                }
            } ?: return
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).text =
                spannable
        }
    }

    /**
     * Both slots and the preference are cleared before discovery starts, so addresses from an
     * earlier scan are neither shown nor connected to.
     */
    override fun startBtDiscoveringDevice() {
        isConfiguredDeviceAddressPreferred = false
        lastNotConfiguredDeviceAddress = ""
        lastConfiguredDeviceAddress = ""

        super.startBtDiscoveringDevice()
    }

    /**
     * Same button, two meanings: skip while paused, otherwise the superclass connect/scan action.
     */
    override fun onConnectSkipButtonClicked() {
        if (isConfigurationPaused) skipDevice()
        else super.onConnectSkipButtonClicked()
    }

    /**
     * Same button, two meanings: previous while paused, otherwise the superclass QR scan.
     */
    override fun onQrCodeButtonClicked() {
        if (isConfigurationPaused) previousDevice()
        else super.onQrCodeButtonClicked()
    }

    /**
     * Does nothing when no skip callback was given. The callback gets the dialog and can change
     * the public deviceType and linCo, so the refresh afterwards re-reads deviceType.
     */
    private fun skipDevice() {
        skip?.let {
            it.invoke(this@ConfigurationDialog, deviceType)
            refreshDialogUI()
        }
    }

    private fun previousDevice() {
        previous?.let {
            it.invoke(this@ConfigurationDialog, deviceType)
            refreshDialogUI()
        }
    }

    /**
     * Updates the status text, device icon and title from the current deviceType and status
     * callback.
     */
    private fun refreshDialogUI() {
        launch {
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).text =
                getCurrentStatus?.invoke()
            findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image)
                .setImageResource(deviceType.icon)
            setTitle(context.getString(R.string.connect_to, deviceType.name))
        }
    }

    /**
     * Reads five strings in a fixed order; only software product and software version are
     * required, and a null for either aborts with an exception. The address change must follow the
     * reads, because they still go to the old address.
     */
    override val onConnected: (BtConnection) -> Unit = { connection ->
        setStartStepStatus()
        launch(Dispatchers.Default) {
            try {
                // 0 - read product id of the device
                val productId = connection.sendGetString(0, 1, 0)
                // 1 - read software product
                val softwareProduct =
                    connection.sendGetString(1, 8, 1)
                        ?: throw ThorConfigRuntimeException(context.getString(R.string.software_product_null))
                // 2 - read product number
                val productNumber = connection.sendGetString(2, 2, 0)
                // 3 - read software version
                val softwareVersion =
                    connection.sendGetString(3, 9, 1)
                        ?: throw ThorConfigRuntimeException(context.getString(R.string.software_version_null))
                // 4 - read hardware id
                val hardwareId = connection.sendGetString(4, 3, 0)
                // AddressSetCmd is sent to the current address. linCo.toByte() keeps only the low
                // 8 bits, so for example 200 becomes -56.
                connection.send(
                    msg = AddressSetCmd(
                        connection.bcpAddress,
                        productId,
                        hardwareId,
                        linCo.toByte()
                    ),
                    timeout = -2L
                )
                // The local address is switched right after the command, so every later message in
                // this method goes to the new address.
                connection.bcpAddress = BcpAddress(linCo)
                // 5 - device configured
                val deviceInfo = DeviceInfo(
                    connection.btDevice!!.address,
                    productId,
                    softwareProduct,
                    productNumber,
                    softwareVersion,
                    hardwareId
                )
                // The callback runs on the main thread before any parameter step, so the caller
                // sees the device as configured even if a later step fails.
                withContext(Dispatchers.Main) {
                    deviceConfigured.invoke(this@ConfigurationDialog, deviceInfo)

                    // When the dialog finishes, it disconnects, refreshes progress and UI, then
                    // decides whether to dismiss.
                    setFinishListener {
                        connection.disconnect()
                        currentProcessProgress?.let { updateProcessProgress(it.invoke(this@ConfigurationDialog)) }
                        refreshDialogUI()
                        // With no callback, or with one that returns true, the dialog is
                        // dismissed; if it returns false, the dialog stays open for the next
                        // device.
                        checkIfDismissedDialog?.invoke()?.let { shouldBeDismissed ->
                            if (shouldBeDismissed)
                                dismiss()
                            return@setFinishListener
                        } ?: dismiss()

                    }
                }

                // 6 - parameters to set if any
                val para = withContext(Dispatchers.Main) {
                    // Run on the main thread; a null result selects the branch without parameters.
                    getParameters(deviceInfo)
                }
                if (para != null) {
                    // The same KvSetUint8Req is sent with value 0 before the upload and 2 after
                    // it.
                    connection.send(
                        KvSetUint8Req(
                            connection.bcpAddress,
                            5,
                            32768,
                            0,
                            0
                        )
                    )
                    // The cast throws ClassCastException if the wrapper is not a
                    // ThorApplicationParameters; the catch below turns that into the error dialog.
                    val parameterFileData = ParameterFileGenerator().generateParameterFile(
                        UUID.randomUUID(),
                        79.toString(),
                        softwareProduct,
                        3,
                        72,
                        para as ThorApplicationParameters
                    )
                    // The generated bytes are written under the pending-parameter file name, and
                    // progress is reported through onProgress.
                    connection.send(
                        OpenReq(
                            connection.bcpAddress,
                            0,
                            1,
                            ThorFile.THOR_FILE_ID_13_PARAM_PENDING.fileName()
                        ), parameterFileData,
                        onProgress = { i, size ->
                            launch(Dispatchers.Main) {
                                // A ratio of exactly 1 is shown as 0.99 so that the full circle is
                                // left for the end of the method, and a null size shows 0.
                                val p = size?.let { (i / it).toFloat() }
                                updateCircleProgress(
                                    if (p == 1f) {
                                        .99f
                                    } else p ?: 0f,
                                    50
                                )
                            }
                        }
                    )
                    connection.send(
                        KvSetUint8Req(
                            connection.bcpAddress,
                            5,
                            32768,
                            0,
                            2
                        )
                    )

                    // now send a restart command to the device
                    connection.send(RestartReq(connection.bcpAddress, 6))
                } else {
                    // without parameters a CCM stops advertising its file
                    if (deviceType == DeviceType.CCM) {
                        // Runs only for a CCM when no parameters were supplied.
                        connection.send(
                            StopAdvertiseFileCmd(
                                connection.bcpAddress,
                                "thor.bml.ucfrm"
                            ),
                            timeout = -2L
                        )
                        // Needs a bus count, which show supplies only for an SCB, and a software
                        // version of "2" or higher according to SoftwareUtils.
                        if (noUsedBuses != null && SoftwareUtils.isVersionEqualOrGreater(
                                softwareVersion,
                                "2"
                            )
                        ) {
                            // Builds a mask of noUsedBuses + 1 low bits. For example, 2 buses give
                            // 2^3 - 1 = 7 (binary 111), and 1 bus gives 3.
                            val activeLin = 2.0.pow(noUsedBuses + 1).toInt() - 1
                            connection.send(
                                KvSetUint8Req(
                                    connection.bcpAddress,
                                    1,
                                    32783,
                                    0,
                                    activeLin
                                )
                            )
                        }
                    }
                }

                // Reached after either branch, marking completion.
                updateCircleProgress(1f, 300)
                updateProcessInfo(R.string.device_configured)
            } catch (e: Exception) {
                // Any failure above, including null reads, send errors or the cast, is reported on
                // the main thread first through errorAppear and then through the error dialog.
                withContext(Dispatchers.Main) {
                    errorAppear?.invoke(e)
                    showErrorDialog(e)
                }
            }
        }
    }
}
