package com.bralador.configapp.dialogs

import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.budiyev.android.codescanner.AutoFocusMode
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ScanMode
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.DeclineRetryDialog
import com.bralador.configapp.utils.BluetoothLEDevicesFinder
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.utils.doIfBtEnabledWithError
import com.bralador.configapp.views.BottomButtonBarView
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A dialog that can contain coroutines and allow communication with Bluetooth or use a barcode scan for communication
 */
open class CommDialog(context: Context, config: CustomDialogConfig) : CustomDialog(context, config),
    CoroutineScope {

    private var job: Job = Job()
    /**
     * Dismiss cancels this job and it is never replaced, so coroutines launched from this scope
     * after dismissal do not run.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    protected var onDismiss: (() -> Unit)? = null

    /**
     * A barcode scanner view for displaying
     */
    private val barcodeView = CodeScannerView(context)
    private val codeScanner = CodeScanner(context, barcodeView)

    init {
        setOnDismissListener {
            // Running coroutines are cancelled before the connection is closed and before subclass
            // callbacks run.
            job.cancel()
            BtConnection.getInstance()?.closeConnection()
            if (onDismiss != null) {
                onDismiss?.invoke()
            }
            onDismissed()
        }
        addBarcodeViewToLayout()
        hideBarcodeScanner()
        codeScanner.decodeCallback = DecodeCallback { barcode -> onNewBarcodeScanResult(barcode) }

        setCancelable(false) //no dismiss on back press or touch outside
    }


    override fun onStart() {
        super.onStart()
        // Runs 50 ms after start on the current thread's looper; with no action, only the failure
        // path matters, which dismisses the dialog when Bluetooth is not enabled.
        Handler().postDelayed({ doIfBtEnabledWithError() }, 50)
    }

    fun doIfBtEnabledWithError(action: (() -> Unit)? = null) {
        // On failure the dialog is dismissed, which also cancels the job and closes the Bluetooth
        // connection.
        doIfBtEnabledWithError(action, { dismiss() })
    }

    /**
     * Callback method when setOnDismissListener is called
     */
    protected open fun onDismissed() {}


    /**
     * Get the BT address from barcode scan
     */
    protected fun getBtAddressHitFromBarchodeScanResult(barcode: Result): String? {
        return if (barcode.barcodeFormat == BarcodeFormat.CODE_128) {
            barcode.text
        } else if (barcode.barcodeFormat == BarcodeFormat.QR_CODE) {
            val text = barcode.text
            val data = text.split(" ")
            // QR text is split on single spaces and the third field is used; the whole field is
            // uppercased so lowercase hex letters pass the hex check.
            if (data.size > 2) data[2].uppercase() else null
        } else {
            null
        }
    }

    /**
     * Notification about a new scanned barchode
     */
    protected open fun onNewBarcodeScanResult(barcode: Result) {
        launch(Dispatchers.Main) {
            getBtAddressHitFromBarchodeScanResult(barcode)?.let {
                // Accepts exactly 12 characters of digits or uppercase A-F only, so any lowercase
                // hex letter rejects the scan without an error.
                if (it.length == 12 && it.all { ch -> ch.isDigit() || ch in 'A'..'F' }) {
                    // Groups the 12 characters into pairs, e.g. "001A2B3C4D5E" becomes
                    // "00:1A:2B:3C:4D:5E".
                    val btAddress = it.chunked(2).joinToString(":")
                    hideBarcodeScanner()
                    onNewBarcodeDeviceAddressFound(btAddress)
                }
            }
        }
    }

    /**
     * This method is called when device address is found, after scanning barcode
     */
    protected open fun onNewBarcodeDeviceAddressFound(addres: String) {

    }

    /**
     * A callback method for scam results
     */
    private fun onNewScanResult(result: ScanResult) {
        onNewBluetoothScanDeviceFound(result)
    }

    protected open fun onNewBluetoothScanDeviceFound(scanResult: ScanResult){}

    /**
     * A callback method for retrying
     * Used for retrying after error dialog has been show
     */
    protected open fun retry() {}

    /**
     * Returns TRUE if LE scanning is active
     */
    fun isLeScanRunning() = btLeDevicesFinder.isScanning

    /**
     * Starts discovering nearby BLE
     */
    protected open fun startBtDiscoveringDevice() {
        doIfBtEnabledWithError { btLeDevicesFinder.startDiscovering() }
    }

    /**
     * Cancel BLE scanning
     */
    protected open fun cancelBtDiscoveringDevice() {
        doIfBtEnabledWithError { btLeDevicesFinder.stopDiscovering() }
    }

    /**
     * Show barcode scanner for reading barcodes
     */
    protected open fun showBarcodeScanner() {
        barcodeView.visibility = View.VISIBLE
        codeScanner.startPreview()
    }

    /**
     * Hide barcode scanner
     * Runs on the UI thread, as it can be called from multiple callbacks
     */
    protected open fun hideBarcodeScanner() {
        // Hiding is posted through the scope, not done immediately, so the view can still be
        // visible right after this returns.
        launch(Dispatchers.Main) {
            barcodeView.visibility = View.GONE
            codeScanner.stopPreview()
        }
    }

    /**
     * On stop, stop the scanning and barcode scanner
     */
    override fun onStop() {
        super.onStop()
        try {
            // Errors while stopping the scan are shown rather than rethrown, so the scanner
            // release below is still launched.
            btLeDevicesFinder.stopDiscovering(true)
        } catch (e: Exception) {
            ErrorService.displayError(e)
        }
        launch(Dispatchers.Main) {
            codeScanner.releaseResources()
        }
    }

    /**
     * An instance for finding scanned BLE devices
     */
    private val btLeDevicesFinder = BluetoothLEDevicesFinder(this::onNewScanResult)

    /**
     * Show error dialog with title, a message and custom actions
     *
     * @param e The error for causing the dialog to be presented (typically an [Exception])
     */
    protected fun showErrorDialog(e: Throwable) {
        System.err.println(e.stackTraceToString())
        DeclineRetryDialog.show(context,
                                e.javaClass.simpleName,
                                e.message ?: "Empty message",
                                {
                                    // Declining disconnects and closes this dialog; the second
                                    // lambda calls retry() instead.
                                    BtConnection.getInstance()?.disconnect()
                                    dismiss()
                                }
        ) {
            retry()
        }
    }

    /**
     * Display an error in a dialog
     *
     * @param title The message to be used in the error title [String resource]
     * @param msg The error message [String resource]
     */
    protected fun showErrorDialog(@StringRes title: Int, @StringRes msg: Int) {
        DeclineRetryDialog.show(context,
                                title,
                                msg,
                                {
                                    BtConnection.getInstance()?.disconnect()
                                    dismiss()
                                }
        ) {
            retry()
        }
    }


    /**
     * Add barcode scanner view, for handling BT address
     */
    private fun addBarcodeViewToLayout() {

        // A size of 0 by 0 lets the constraints below stretch the view between the top divider and
        // the button bar.
        val barcodeViewParams = ConstraintLayout.LayoutParams(0, 0)

        barcodeView.id = View.generateViewId()
        barcodeView.layoutParams = barcodeViewParams
        (findViewById<ConstraintLayout>(R.id.dialog_custom_root)).addView(barcodeView)

        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.dialog_custom_root))
        constraintSet.connect(barcodeView.id,
                              ConstraintSet.LEFT,
                              ConstraintSet.PARENT_ID,
                              ConstraintSet.LEFT)

        constraintSet.connect(barcodeView.id,
                              ConstraintSet.RIGHT,
                              ConstraintSet.PARENT_ID,
                              ConstraintSet.RIGHT)

        constraintSet.connect(barcodeView.id,
                              ConstraintSet.TOP,
                              findViewById<View>(R.id.dialog_custom_top_divider).id,
                              ConstraintSet.BOTTOM)

        constraintSet.connect(barcodeView.id,
                              ConstraintSet.BOTTOM,
                              findViewById<BottomButtonBarView>(R.id.dialog_custom_buttons_frame).id,
                              ConstraintSet.TOP)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.dialog_custom_root))

        codeScanner.camera = CodeScanner.CAMERA_BACK
        codeScanner.autoFocusMode = AutoFocusMode.SAFE
        codeScanner.scanMode = ScanMode.SINGLE
        codeScanner.isAutoFocusEnabled = true
        codeScanner.isFlashEnabled = false
    }

}
