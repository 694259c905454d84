/*
 * Lets the user pick a file slot, then uploads a file to that slot over a Bluetooth connection and
 * reports byte progress. The first step fills a spinner with every FileSlot value, and onNextClick
 * records the choice. onConnected then works on a background coroutine: it sets the status text,
 * runs any extra messages, and fetches the file on the main thread. It sends an open request
 * together with the file and disconnects. Failures are shown in an error dialog.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.util.Log
import android.widget.TextView
import androidx.core.view.isVisible
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.FileSlot
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.OpenReq
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadBmlDialog(
        context: Context,
        getFile:() -> File,
        private val extraMessages: (suspend (BtConnection) -> Unit)? = null,
        onFinished: () -> Unit,
) : TwoStepDialog(context, R.layout.dialog_download_bml, R.drawable.ic_ccm,
                    context.getString(R.string.downloading_file, context.getString(R.string.bml)),
                    true)  {

    /**
     * Set only in onNextClick and read when the open request is built, so the selection step has
     * to finish before the connection callback sends anything.
     */
    private lateinit var fileSlot: FileSlot

    companion object {
        fun show(
                context: Context,
                getFile: () -> File,
                extraMessages: (suspend (BtConnection) -> Unit)? = null,
                onDismiss: (() -> Unit)? = null,
                onFinished: () -> Unit
        ) {
            val dialog = DownloadBmlDialog(context, getFile, extraMessages, onFinished)
            // The dismiss callback is attached after construction and before the dialog is shown.
            dialog.onDismiss = onDismiss
            dialog.show()
        }
    }

    init {
        // Only the spinner's title row is hidden; the item list below stays visible.
        findViewById<SpinnerView>(R.id.file)
            .findViewById<TextView>(R.id.view_spinner_item_title)
            .isVisible = false
        val spinnerView = findViewById<SpinnerView>(R.id.file)
        spinnerView.setSpinnerData(FileSlot.values().toList())
    }

    override fun onNextClick(): Boolean {
        // The cast relies on init having filled the spinner with FileSlot values only; the method
        // returns true whatever was selected.
        fileSlot = findViewById<SpinnerView>(R.id.file).spinner.selectedItem as FileSlot
        return true
    }

    override val onConnected: (BtConnection) -> Unit = { conn ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                // The finish handler runs the caller's callback before dismissing, and any
                // exception from either goes to the error dialog.
                setFinishListener {
                    try{
                        onFinished()
                        dismiss()
                    } catch (e: Exception) {
                        showErrorDialog(e)
                    }
                }

                // extraMessages is a suspend function that sends additional messages over the connection
                extraMessages?.let { (it as suspend (BtConnection) -> Unit)(conn) }

                // If the supplier throws, the error is shown here and null comes back, which skips
                // the send but still disconnects and fills the progress circle.
                val file = withContext(Dispatchers.Main) {
                    try {
                        getFile()
                    } catch (e: Exception) {
                        showErrorDialog(e)
                        null
                    }
                }
                if (file != null) {
                    val openMsg = OpenReq(conn.bcpAddress, 0, 0, fileSlot.thorFile.fileName())
                    // Each progress report is posted to the main thread as a byte count; the total
                    // is ignored.
                    conn.send(openMsg, file) { current: Double, total: Double? ->
                        Log.d("Downlaoding", "current: $current")
                        launch(Dispatchers.Main) {
                            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).isVisible = true
                            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).text = "$current bytes"
                        }

                    }
                }

                conn.disconnect()
                updateCircleProgress(1f)
            } catch(e: Exception) {
                // Exceptions from the extra messages, the send or the disconnect end up here, and
                // the progress circle is not filled.
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    override fun setStartStepStatus() {
        launch {
            updateProcessInfo(R.string.downloading)
        }
    }

}
