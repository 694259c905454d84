/*
 * Abstract dialog that lets the user reach a Bluetooth device in three ways: a scan that stores
 * the last address it found, a QR code scanner that supplies an address, or a manual connection
 * started from the icon. Every route ends in startProcess, which asks the shared BtConnection
 * instance to connect and passes the result to the subclass's onConnected. The scan button holds
 * state: while currentlyScannedDeviceBluetoothAddress is null it starts discovery, and once a
 * device is found it is relabelled and connects instead. Most view updates are wrapped in launch
 * on the dialog's own scope. During a connection a round progress view replaces the main image,
 * and setFinishListener restores the idle layout.
 */
package com.bralador.configapp.dialogs

import android.Manifest
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.activities.RequestPermissionActivity
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialogConfig
import com.bralador.configapp.views.HorizontalProgressView
import com.bralador.configapp.views.RoundProgressView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Any layout passed in must contain every view with a dialog_content_configure_connect_to_* id,
 * because init and the update methods look these views up with findViewById. additionalButtons are
 * appended after the fixed scan and QR buttons.
 */
abstract class ConnectionDialog(
    context: Context,
    title: String,
    image: Int,
    initProgress: Float? = null,
    layout: Int = R.layout.dialog_content_connect_to,
    var hideProcessProgress: Boolean = false,
    val getCurrentStatus: (() -> String)? = null,
    private val dismissed: (() -> Unit)? = null,
    vararg additionalButtons: ButtonConfig
) : CommDialog(
    context,
    CustomDialogConfig(
        mainView = LayoutInflater.from(context).inflate(layout, null),
        title = title,
        titleAlignment = 4,
        closeIcon = context.getDrawable(R.drawable.close),
        infoIcon = context.getDrawable(R.drawable.information_outline),
        bottomButtons = listOf(
            ButtonConfig(
                icon = context.getDrawable(R.drawable.ic_bluetooth),
                tint = ContextCompat.getColor(context, R.color.white),
                text = context.getString(R.string.scan),
                type = CustomButtonBackground.BLUE,
                id = R.id.dialog_content_configure_connect_to_connect_btn
            ),
            ButtonConfig(
                icon = context.getDrawable(R.drawable.ic_qrcode_scan),
                tint = ContextCompat.getColor(context, R.color.white),
                text = context.getString(R.string.scan_qr),
                type = CustomButtonBackground.BLUE,
                id = R.id.dialog_content_configure_connect_to_qrcode_btn
            ), *additionalButtons
        )
    )
) {
    /**
     * This is the scan button from the config above. It also acts as the connect button once a
     * device address is known, and its label switches between scan and connect.
     */
    protected val connectSkippBtn: CustomButton = findViewById(R.id.dialog_content_configure_connect_to_connect_btn)
    protected val qrCodeButton: CustomButton = findViewById(R.id.dialog_content_configure_connect_to_qrcode_btn)

    /**
     * Supplied by the subclass. It is passed as the success callback to both BtConnection connect
     * calls and is reused by retry.
     */
    abstract val onConnected: (BtConnection) -> Unit

    /**
     * The setter only runs on later assignments. The initial title is shown as passed, without the
     * connect_to wrapping that is applied here.
     */
    var header: String = title
        set(value) {
            field = value
            launch {
                setTitle(context.getString(R.string.connect_to, value))
            }
        }
    var mainImage: Int = image
        set(value) {
            field = value
            launch {
                findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image).setImageResource(value)
            }
        }

    /**
     * Null means no device has been found yet. Each new scan result overwrites it, and starting or
     * cancelling discovery clears it.
     */
    var currentlyScannedDeviceBluetoothAddress: String? = null

    init {
        findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image).setImageResource(mainImage)
        // Hides the bar and its text together. updateProcessProgress checks the same flag, but
        // setting it to false later does not make these views visible again.
        if (hideProcessProgress) {
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).visibility = View.GONE
            findViewById<HorizontalProgressView>(R.id.dialog_content_configure_connect_to_h_progress).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).text =
                getCurrentStatus?.invoke()
            // initProgress is ignored when progress is hidden.
            if (initProgress != null) {
                findViewById<HorizontalProgressView>(R.id.dialog_content_configure_connect_to_h_progress).updateProgress(
                    initProgress
                )
            }
        }

        findViewById<ImageView>(R.id.dialog_content_configure_connect_to_icon).setOnClickListener {
            buttonConnectClicked()
        }
        qrCodeButton.setOnClickListener {
            onQrCodeButtonClicked()
        }
        connectSkippBtn.setOnClickListener {
            onConnectSkipButtonClicked()
        }
    }

    /**
     * The button is disabled first so that repeated taps cannot start a second scan; it is enabled
     * again when a device is found. Example: the first tap finds addr null and scans; a device is
     * found and the label becomes connect; the second tap connects to that address.
     */
    protected open fun onConnectSkipButtonClicked() {
        connectSkippBtn.isEnabled = false
        hideBarcodeScanner()
        // The field is copied to a local so the null check smart-casts it.
        // cancelBtDiscoveringDevice clears the field, so it must run after startProcess has
        // received addr.
        val addr = currentlyScannedDeviceBluetoothAddress

        if (addr == null) {
            updateProcessInfo(R.string.scanning)
            startBtDiscoveringDevice()
        } else {
            startProcess(addr)
            cancelBtDiscoveringDevice()
        }
    }

    /**
     * Tapping the icon stops any running scan so discovery and manual connection do not overlap.
     */
    protected fun buttonConnectClicked() {
        cancelBtDiscoveringDevice()
        updateProcessInfo(R.string.manual_connection_instruction)
        startProcess()
    }

    /**
     * Without camera permission, this only requests it and does not open the scanner, so the user
     * has to tap again.
     */
    open fun onQrCodeButtonClicked() {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            RequestPermissionActivity.requestPermissions(this, context, arrayOf(Manifest.permission.CAMERA))
        } else {
            showBarcodeScanner()
            cancelBtDiscoveringDevice()
        }
    }

    /**
     * The QR button stays disabled while the scanner is visible, so it cannot be opened twice.
     */
    override fun showBarcodeScanner() {
        super.showBarcodeScanner()
        qrCodeButton?.isEnabled = false
    }

    override fun hideBarcodeScanner() {
        super.hideBarcodeScanner()
        qrCodeButton?.isEnabled = true
    }

    override fun onNewBarcodeDeviceAddressFound(addres: String) {
        startProcess(addres)
    }

    /**
     * Reuses the existing shared connection and does nothing if getInstance returns null.
     */
    override fun retry() {
        BtConnection.getInstance()?.let {
            onConnected(it)
        }
    }

    override fun startBtDiscoveringDevice() {
        super.startBtDiscoveringDevice()
        currentlyScannedDeviceBluetoothAddress = null
    }

    /**
     * Resets the label because onNewBluetoothScanDeviceFound changes it to connect.
     */
    override fun cancelBtDiscoveringDevice() {
        super.cancelBtDiscoveringDevice()
        currentlyScannedDeviceBluetoothAddress = null
        connectSkippBtn.setText(R.string.scan)
    }

    /**
     * The latest result wins: each found device replaces the stored address and enables the button
     * as connect.
     */
    override fun onNewBluetoothScanDeviceFound(device: ScanResult) {
        currentlyScannedDeviceBluetoothAddress = device.device.address
        connectSkippBtn.isEnabled = true
        connectSkippBtn.setText(R.string.connect)
        showNewScannedDeviceAddres(currentlyScannedDeviceBluetoothAddress)
    }

    private fun showNewScannedDeviceAddres(address: String?) {
        // Shows "-" when no address is available.
        updateProcessInfo(R.string.address_with_placeholder, address ?: "-")
    }

    /**
     * A null info hides the text line. With no parameters, the resource is set directly; otherwise
     * it is formatted with them.
     */
    fun updateProcessInfo(info: Int?, vararg stringParameters: String) {
        launch {
            if (info == null) {
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).text = ""
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).visibility = View.VISIBLE

                if (stringParameters.isEmpty()) {
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).setText(info)
                } else {
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).text =
                        context.getString(info, *stringParameters)
                }
            }
        }
    }

    /**
     * getCurrentStatus is read again on every update, so the status text follows the bar.
     */
    fun updateProcessProgress(p: Float) {
        launch {
            if (!hideProcessProgress) {
                findViewById<HorizontalProgressView>(R.id.dialog_content_configure_connect_to_h_progress).updateProgress(
                    p
                )
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).text =
                    getCurrentStatus?.invoke()
            }
        }
    }

    /**
     * Sets the target of the round progress view without changing the animation duration.
     */
    open fun updateCircleProgress(p: Float) {
        launch {
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).targetProgress =
                p
        }
    }

    /**
     * A call with only p resolves to the overload above, since Kotlin prefers a candidate that
     * needs no default arguments. This overload is reached only when animDuration is passed.
     */
    open fun updateCircleProgress(p: Float, animDuration: Long? = null) {
        launch {
            // The duration is set before targetProgress so that it applies to the change made just
            // below.
            if (animDuration != null) {
                findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).setNextProgressAnimationDuration(
                    animDuration
                )
            }
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).targetProgress =
                p
        }
    }

    /**
     * Switches the dialog into configuring mode: text plus an empty round progress.
     */
    open fun setStartStepStatus() {
        launch {
            updateProcessInfo(R.string.configuring)
            showIndeterminateProgress()
        }
    }

    /**
     * Unlike the update methods, this changes views directly without launch. Some callers wrap it
     * in launch and others call it from their own callbacks.
     */
    protected fun showIndeterminateProgress() {
        findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image).visibility = View.GONE
        findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).visibility =
            View.VISIBLE
        findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).targetProgress = 0f
    }

    /**
     * The listener is assigned to the round view's checkmark end. It undoes what startProcess and
     * showIndeterminateProgress changed: it restores the image and icon, hides the text and
     * re-enables both buttons, then calls finished.
     */
    fun setFinishListener(finished: (() -> Unit)? = null) {
        findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).checkmarkEndListener = {
            launch(Dispatchers.Main) {
                findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).visibility = View.GONE
                findViewById<ImageView>(R.id.dialog_content_configure_connect_to_icon).visibility = View.VISIBLE
                connectSkippBtn.isEnabled = true
                qrCodeButton?.isEnabled = true
                finished?.invoke()
            }
        }
    }

    /**
     * Both buttons are disabled and the icon is hidden until setFinishListener's handler restores
     * them. With no address, the progress appears only when connectManually calls its first
     * callback; with an address, it is shown immediately. Errors go to showErrorDialog.
     */
    fun startProcess(address: String? = null) {
        qrCodeButton.isEnabled = false
        connectSkippBtn.isEnabled = false
        findViewById<ImageView>(R.id.dialog_content_configure_connect_to_icon).visibility = View.GONE

        if (address == null) {
            BtConnection.getInstance()?.connectManually(context, {
                showIndeterminateProgress()
                updateProcessInfo(R.string.connecting)
            }, {
                showErrorDialog(it)
            }, onConnected)
        } else {
            showIndeterminateProgress()
            BtConnection.getInstance()?.connect(context, address, {
                showErrorDialog(it)
            }, onConnected)
        }
    }

    /**
     * Connects like startProcess with an address, but hands the connection to action instead of
     * onConnected and leaves the buttons unchanged. The progress switch is sent to
     * Dispatchers.Main.
     */
    fun connectAndPerform(address: String, action: (BtConnection) -> Unit) {
        launch(Dispatchers.Main) {
            showIndeterminateProgress()
        }
        BtConnection.getInstance()?.connect(context, address, {
            showErrorDialog(it)
        }, action)
    }

    /**
     * Forwards dismissal to the optional dismissed callback.
     */
    override fun onDismissed() {
        dismissed?.invoke()
    }
}
