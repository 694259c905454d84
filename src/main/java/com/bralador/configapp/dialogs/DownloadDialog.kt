/*
 * Shows a connection dialog that, once a Bluetooth connection is up, runs any extra messages, gets
 * a name and file pair on the main thread, and sends the file with an OpenReq while showing a byte
 * count. After the send it disconnects and fills the progress circle. The finish listener runs
 * onFinished and then dismisses the dialog, and errors are shown through showErrorDialog.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.javacomm.bcp.msgs.OpenReq
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dialog title is the downloading_file string, formatted with the resolved fileType string.
 */
class DownloadDialog(context: Context, @StringRes fileType: Int, @DrawableRes deviceTypeIcon: Int, btAddress: String? = null,
                  getFile: () -> Pair<String, File>,
                  private val extraMessages: (suspend (BtConnection) -> Unit)? = null,
                  onFinished: (() -> Unit)): ConnectionDialog(context, context.getString(R.string.downloading_file,
    context.getString(fileType)
), deviceTypeIcon) {

    override fun setStartStepStatus() {
        launch {
            updateProcessInfo(R.string.downloading)
        }
    }

    override val onConnected: (BtConnection) -> Unit = {
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()

                setFinishListener {
                    // If onFinished throws, the dialog is not dismissed and shows the error
                    // instead.
                    try {
                        onFinished()
                        dismiss()
                    } catch (e: Exception) {
                        showErrorDialog(e)
                    }
                }

                extraMessages?.let { call ->
                    call(it)
                }

                // getFile runs on the main thread; if it throws, the error is shown and null skips
                // the send, but disconnect and the full circle still happen.
                val file = withContext(Dispatchers.Main){
                    try {
                        getFile()
                    } catch (e: Exception){
                        showErrorDialog(e)
                        null
                    }
                }

                file?.let { f ->
                    it.send(
                        OpenReq(it.bcpAddress,
                        0, 0, f.first
                    ), f.second){ current, total ->
                        Log.d("Downlaoding", "current: $current")

                        // Each progress callback posts a view update to the main thread; the text
                        // shows only the current count, such as "512 bytes".
                        this.launch(Dispatchers.Main) {
                            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text)
                                .visibility = View.VISIBLE
                            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text)
                                .text = "$current bytes"
                        }
                    }
                }

                it.disconnect()

                updateCircleProgress(1f)
            } catch (e: Exception) {
                // A failure in extra messages, sending or disconnecting skips the circle fill and
                // shows the error on the main thread.
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    init {
        // Connect right away when the device address is already known
        if (btAddress != null) {
            startProcess(btAddress)
        }
    }

    companion object{
        fun show(context: Context,
                 @StringRes fileType: Int,
                 @DrawableRes deviceTypeIcon: Int,
                 btAddress: String? = null,
                 getFile: () -> Pair<String, File>,
                 extraMessages: (suspend (BtConnection) -> Unit)? = null,
                 onDismiss: (() -> Unit)? = null,
                 onFinished: () -> Unit){
            DownloadDialog(
                context,
                fileType,
                deviceTypeIcon,
                btAddress,
                getFile,
                extraMessages,
                onFinished
            ).apply {
                // The onDismiss callback is assigned before show so it is already set when the
                // dialog appears.
                this.onDismiss = onDismiss
                show()
            }
        }
    }
}
