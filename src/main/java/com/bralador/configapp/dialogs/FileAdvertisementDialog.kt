/*
 * A two-step dialog lets the user pick an advertisement action and a file slot, then carries out
 * that action over a Bluetooth connection. onNextClick copies both spinner selections into
 * lateinit fields, and onConnected reads them later, so that order is required. When the
 * connection arrives, work moves to a background dispatcher. Start sends one key-value write
 * carrying the slot's file id, stop sends a stop command and pauses before disconnecting, and
 * check waits up to ten seconds for a matching advertising event. Exceptions become an error
 * dialog on the main thread, and a timeout gets its own message.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.FileSlot
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import com.bralador.javacomm.bcp.msgs.StopAdvertiseFileCmd
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Dialog to start, stop or check the advertisement of a file slot on the connected device
 */
class FileAdvertisementDialog(context: Context): TwoStepDialog(
        context,
        R.layout.dialog_file_advertisement,
        R.drawable.ic_ccm,
        context.getString(R.string.config_file_advertisement),
        true,
        false,
        true) {

    /**
     * Assigned in onNextClick; reading it earlier, in setStartStepStatus or onConnected, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mode: AdvertisementMode

    /**
     * text is a string resource id, and toString resolves it so that the spinner shows the
     * localized label instead of the constant name.
     */
    enum class AdvertisementMode(val text: Int){
        StartAdvertisement(R.string.start_advertisement),
        StopAdvertisement(R.string.stop_advertisement),
        CheckAdvertisement(R.string.check_advertisement);

        override fun toString(): String {
            return MaToolApplication.getString(text)
        }
    }
    /**
     * Follows the same lateinit rule as mode: it is valid only after onNextClick has run.
     */
    private lateinit var fileSlot: FileSlot

    init {
        // Hide label
        findViewById<SpinnerView>(R.id.function).findViewById<TextView>(R.id.view_spinner_item_title).visibility = View.GONE
        // The spinner items are the enum values themselves, in declaration order, so onNextClick
        // can cast the selection straight back to the enum type.
        findViewById<SpinnerView>(R.id.function).setSpinnerData(AdvertisementMode.values().toList())
        findViewById<SpinnerView>(R.id.file).findViewById<TextView>(R.id.view_spinner_item_title).visibility = View.GONE
        findViewById<SpinnerView>(R.id.file).setSpinnerData(FileSlot.values().toList())
    }

    override fun onNextClick(): Boolean {

        // The casts depend on the spinner data set in init; any other item type would throw
        // ClassCastException here.
        mode = findViewById<SpinnerView>(R.id.function).spinner.selectedItem as  AdvertisementMode
        fileSlot = findViewById<SpinnerView>(R.id.file).spinner.selectedItem as FileSlot

        return true
    }

    override fun setStartStepStatus() {
        launch {
            // Check mode shows the checking message, while start and stop both show the
            // configuring message.
            updateProcessInfo(if(mode == AdvertisementMode.CheckAdvertisement) R.string.checking else R.string.configuring)
            showIndeterminateProgress()
        }
    }

    /**
     * The branch is chosen by the mode captured in onNextClick, and the connection passed in is
     * used for every send and disconnect.
     */
    override val onConnected: ((BtConnection) -> Unit) = {bt ->

            launch(Dispatchers.Default) {

                try {
                    setStartStepStatus()

                    when (mode) {

                        AdvertisementMode.StartAdvertisement -> {
                            // Each branch registers dismissal as the finish action before it
                            // contacts the device.
                            setFinishListener {
                                this@FileAdvertisementDialog.dismiss()
                            }

                            // Of these arguments, only the last one depends on the chosen slot:
                            // the fileId of its thorFile.
                            val evt = KvSetUint8Req(
                                    bt.bcpAddress,
                                    2,
                                    32770,
                                    0,
                                    fileSlot.thorFile.fileId
                            )

                            bt.send(evt)

                            // No reply is awaited: the connection closes right after sending, and
                            // progress is set to full.
                            bt.disconnect()

                            updateCircleProgress(1f)
                        }

                        AdvertisementMode.StopAdvertisement -> {
                            setFinishListener {
                                this@FileAdvertisementDialog.dismiss()
                            }

                            val stopAdvertiseFileCmd = StopAdvertiseFileCmd(bt.bcpAddress, fileSlot.fileName)
                            // The stop command names the file by fileName rather than by id, and
                            // it is sent to an explicit destination address.
                            bt.send(stopAdvertiseFileCmd, destinationAddress = -2L)

                            // Keeps the connection open for two seconds after sending before
                            // disconnecting.
                            delay(2000)

                            bt.disconnect()

                            updateCircleProgress(1f)
                        }

                        else -> {
                            setFinishListener {
                                this@FileAdvertisementDialog.dismiss()
                            }

                            // Wait for the device to report that the selected file is being advertised
                            withTimeout(10_000) {
                                val deferred = CompletableDeferred<Unit>()
                                // Events for other files are ignored. Only a matching fileName
                                // completes the deferred, closes the connection and reports
                                // success.
                                bt.onAdvertisingIsRunning = { evt ->
                                    if(evt?.fileName() == fileSlot.fileName) {
                                        deferred.complete(Unit)
                                        Log.d("CheckingAdvertisement", evt.toString())
                                        bt.disconnect()

                                        updateProcessInfo(R.string.device_is_advertising)
                                        updateCircleProgress(1f)
                                    }
                                }
                                // The listener is taken off the shared connection again, also on
                                // timeout, so later events do not reach this dialog.
                                try {
                                    deferred.await()
                                } finally {
                                    bt.onAdvertisingIsRunning = null
                                }
                            }
                        }
                    }
                } catch (exception: Exception) {
                    // withTimeout signals expiry with TimeoutCancellationException, which is
                    // singled out here to show the not-advertising message; all other exceptions
                    // are shown as they are.
                    withContext(Dispatchers.Main) {
                        if(exception is TimeoutCancellationException)
                            showErrorDialog(R.string.check_advertisement, R.string.device_is_not_advertising)
                        else
                            showErrorDialog(exception)
                    }
                }
            }
        }

    companion object {

        /**
         * Cleaner access to show this dialog
         */
        fun show(context: Context){
            // Builds and shows a new dialog on each call.
            FileAdvertisementDialog(context).show()
        }
    }
}
