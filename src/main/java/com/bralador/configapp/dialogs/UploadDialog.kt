/*
 * Runs a Bluetooth file upload inside a two-step progress dialog. Once the base dialog reports a
 * connection, onConnected sends the optional extraMessagesBefore, asks getFile on the main thread
 * for the open-request string and payload, and sends them with a progress callback. It then sends
 * a key-value write, the optional extraMessagesAfter and a restart request before disconnecting.
 * Progress goes through updateCircleProgress into a RoundProgressView whose listener shows the
 * value as a percentage. The success flag is set only by the finish listener and is handed to the
 * dismissed callback in onDismissed.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.views.RoundProgressView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import com.bralador.javacomm.bcp.msgs.OpenReq
import com.bralador.javacomm.bcp.msgs.RestartReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @param getFile function which returns the string passed to the open request and the data object which is sent with it
 * @param extraMessagesAfter additional BCP messages to be uploaded after the file, before the device is restarted
 * @param dismissed function executed when the dialog is dismissed, receiving whether the upload ended successfully
 * @param extraMessagesBefore additional BCP messages to be uploaded before the file, but after the connection
 */
open class UploadDialog(
    context: Context,
    fileType: Int,
    btAddress: String? = null,
    protected var getFile: UploadDialog.() -> Pair<String, Any>?,
    protected var extraMessagesAfter: (suspend (BtConnection) -> Unit)? = null,
    private val dismissed: ((Boolean) -> Unit)? = null,
    private val extraMessagesBefore: (suspend (BtConnection) -> Unit)? = null,
    deviceIcon: Int,
    layout: Int?
) : TwoStepDialog(
    context,
    layout,
    deviceIcon,
    context.getString(R.string.sending_file, context.getString(fileType)),
    true
) {
    /**
     * Becomes true only inside the finish listener, so a dismissal by any other path, including
     * after an error, reports false to the dismissed callback.
     */
    private var success = false

    override fun onNextClick(): Boolean {
        return false
    }

    /**
     * Runs with the connection as receiver. It is captured as c so the nested coroutines and the
     * extra-message callbacks get the connection rather than another receiver.
     */
    override val onConnected: (BtConnection.() -> Unit) = {
        val c = this

        launch {
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).text = "0%"
        }

        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                // Registered before any message is sent, so the dialog is already set to record
                // success and close when the base dialog signals that the process has finished.
                setFinishListener {
                    success = true
                    dismiss()
                }
                extraMessagesBefore?.invoke(c)

                // getFile touches the dialog and may show UI, so it runs on Main. A thrown
                // exception shows the error dialog and yields null, and a null result ends the
                // coroutine without sending anything.
                val fileParams = withContext(Dispatchers.Main) {
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).setText(R.string.pleas_wait)

                    try {
                        getFile()
                    } catch (ex: Exception) {
                        showErrorDialog(ex)
                        null
                    }
                }?:return@launch

                c.send(
                    OpenReq(
                        c.bcpAddress,
                        0,
                        1,
                        fileParams.first
                    ),
                    fileParams.second
                ) { txSize, maxSize ->
                    launch(Dispatchers.Main) {
                        // A ratio of exactly 1 is shown as 0.99, so the circle stays at 99% until
                        // the restart has been sent. A null maxSize gives 0.
                        val p = maxSize?.let { (txSize / it).toFloat() }
                        updateCircleProgress(if (p == 1f) .99f else p ?: 0.0f)
                    }
                }

                c.send(KvSetUint8Req(c.bcpAddress, 1, 0x8000, 0, 2))
                extraMessagesAfter?.invoke(c)

                c.send(RestartReq(c.bcpAddress, 3))
                c.disconnect()

                // Only this call reaches 1, which makes the progress listener hide the percentage
                // text.
                updateCircleProgress(1f)
            } catch (ex: Exception) {
                // Any failing send, callback or disconnect in the sequence ends here. Later steps
                // are skipped and the error is shown on the main thread.
                withContext(Dispatchers.Main) {
                    showErrorDialog(ex)
                }
            }
        }
    }

    init {
        // Without an address, no upload is started from here.
        btAddress?.let { startProcess(it) }
    }

    override fun setStartStepStatus() {
        launch {
            updateProcessInfo(R.string.sending)
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.VISIBLE
        }
    }

    /**
     * The listener is set again on each call. This keeps the percentage text in step with the
     * animated value, so the text may lag behind the target p while the view animates.
     */
    override fun updateCircleProgress(p: Float) {
        launch {
            // listen for progress updates
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).progressListener = {
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).text = "${(100 * it).toInt()}%"
                if (it == 1f)
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.GONE
            }

            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).targetProgress = p
        }

    }

    override fun updateCircleProgress(p: Float, animDuration: Long?) {
        launch {
            // listen for progress updates
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).progressListener = {
                findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).text = "${(100 * it).toInt()}%"
                if (it == 1f)
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.GONE
            }

            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).targetProgress = p
        }

    }

    /**
     * Passes the flag as it is at dismissal, so a user who closes the dialog mid-upload gets
     * false.
     */
    override fun onDismissed() {
        dismissed?.invoke(success)
    }

    companion object {
        fun show(
            context: Context,
            fileType: Int,
            btAddress: String? = null,
            getFile: UploadDialog.() -> Pair<String, Any>?,
            extraMessagesAfter: (suspend (BtConnection) -> Unit)? = null,
            dismissed: ((Boolean) -> Unit)? = null,
            extraMessagesBefore: (suspend (BtConnection) -> Unit)? = null,
            deviceIcon: Int? = null
        ) {
            // Builds and shows the dialog at once with no custom layout. If no icon is given, the
            // CCM device icon is used.
            UploadDialog(
                context,
                fileType,
                btAddress,
                getFile,
                extraMessagesAfter,
                dismissed,
                extraMessagesBefore,
                deviceIcon ?: DeviceType.CCM.icon,
                null
            ).show()
        }
    }
}
