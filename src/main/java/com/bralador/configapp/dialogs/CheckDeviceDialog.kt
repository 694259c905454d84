/*
 * Checks a connected device's software against a baseline and, when it differs, sends a bundled
 * firmware file to it while the dialog shows progress. When a connection opens, onConnected runs
 * on a background coroutine. It reads two strings from the device and compares the version with
 * the baseline's CCM or MPC version, chosen by device number. On a match it finishes at once;
 * otherwise it loads the matching asset, sends it under a fixed name, sends two key-value settings
 * and a restart, then disconnects. UI work switches to the main dispatcher, and changeMode with
 * finalState decides what the main button does next.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.utils.SoftwareBaselines
import com.bralador.configapp.views.RoundProgressView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import com.bralador.javacomm.bcp.msgs.OpenReq
import com.bralador.javacomm.bcp.msgs.RestartReq
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckDeviceDialog(context: Context, val software: SoftwareBaselines, val dismissed : () -> Unit) : ConnectionDialog(context, context.getString(R.string.connect_to_device), R.drawable.ic_iom_bm) {

    /**
     * True while the finished view is shown; onConnectSkipButtonClicked reads it to choose between
     * resetting the view and the base button behaviour.
     */
    private var finalState = false

    /**
     * Any failure in the check or transfer, including a null software version, reaches the outer
     * catch and is shown as an error dialog on the main thread.
     */
    override val onConnected: (BtConnection) -> Unit = { c: BtConnection ->

        launch(Dispatchers.Default) {
            try {

                setStartStepStatus() //mark the step as started

                //read device number & software version
                val ccmVersion = c.sendGetString(0, 1, 0)
                // A null version aborts with an exception, while a null device number passes on to
                // the comparison and the file lookup.
                val softwareVersion = c.sendGetString(
                    3,
                    9,
                    1
                ) ?: throw ThorConfigRuntimeException(context.getString(R.string.software_version_null))

                // Only these two device numbers are compared with the CCM baseline; every other
                // number, null included, is compared with the MPC baseline.
                val showCcmVersion = ccmVersion == "89064581" || ccmVersion == "89064582"
                //check software
                if ((showCcmVersion && softwareVersion == software.ccmVersion) || (!showCcmVersion && softwareVersion == software.mpcVersion)) {
                    // The link is closed before the UI switches, so the finished state appears
                    // only after the disconnect.
                    c.disconnect()

                    withContext(Dispatchers.Main) {
                        updateCircleProgress(1f)
                        updateProcessInfo(R.string.software_checked)
                        changeMode(true)
                    }

                    return@launch
                }

                try {
                    //89491786 uses the software of 89491780

                    val softwareNumber = if (ccmVersion == "89491786") "89491780" else ccmVersion

                    // The first asset path containing the number wins; if none matches, the
                    // coroutine ends without changing the dialog. A null device number throws at
                    // the non-null assertion and reaches the outer error handler.
                    var file = software.files
                        .firstOrNull {it.contains(softwareNumber!!)}
                    ?: return@launch

                    val stream = context.assets.open(file)
                    val output = ByteArrayOutputStream()
                    // The whole asset is copied into memory in 1024-byte chunks, and a read result
                    // of -1 marks the end of the stream.
                    val buffer = ByteArray(1024)
                    var read: Int
                    try {
                        while (true){
                            read = stream.read(buffer, 0, buffer.size)
                            if (read == -1){
                                break
                            }
                            else{
                                output.write(buffer, 0, read)
                            }
                        }
                    } finally {
                        // Closing in finally releases the asset stream even when a read throws.
                        stream.close()
                    }
                    output.flush()
                    val data = output.toByteArray()

                    // The device receives the data under this fixed name, whichever asset was
                    // read.
                    file = "thor.fw"

                    // Sets up the sending UI on the main thread and returns the name and data
                    // pair; a null result ends the coroutine.
                    val fileData : Pair<String, ByteBuffer> = withContext(Dispatchers.Main) {

                        val sendingFileText = context.getString(R.string.sending_file, context.getString(R.string.software))
                        setTitle(sendingFileText)

                        updateProcessInfo(R.string.sending)
                        findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).text = "0%"
                        findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).setText(R.string.pleas_wait)

                        try {
                            file to ByteBuffer.wrap(data)
                        } catch (e: Exception) {
                            showErrorDialog(e)
                            null
                        }
                    } ?: return@launch

                    //create open file request and send
                    val openFileReq = OpenReq(c.bcpAddress, 0, 1, fileData.first)
                    c.send(openFileReq, fileData.second) { transfered, total ->

                        launch(Dispatchers.Main) {

                            val value = total?.let { (transfered / it).toFloat() }

                            // A ratio of exactly 1 is shown as 0.99, so the circle is completed
                            // only by the update after the restart and disconnect. A null total
                            // shows 0.
                            updateCircleProgress(if (value == 1f) 0.99f else (value ?: 0f))
                        }
                    }

                    // These settings are sent only after the file send call above returns.
                    c.send(KvSetUint8Req(c.bcpAddress, 1, 32768, 0, 2))
                    c.send(KvSetUint8Req(c.bcpAddress, 4, 6, 0, 2))

                    //reset front line
                    c.send(RestartReq(c.bcpAddress, 3))

                    c.disconnect()

                    withContext(Dispatchers.Main) {
                        updateCircleProgress(1f)
                        updateProcessInfo(R.string.software_checked)
                        changeMode(true)

                    }
                } catch (e : IOException ){
                    e.printStackTrace()
                    withContext(Dispatchers.Main) { InformationDialog.show(context,"CheckingDevice"  , "Problem with software file") }
                }
            }
            catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }

        }

    }

    /**
     * Both modes enable the main button. True shows a back button with a check icon, hides the
     * progress texts and restores the title. False re-enables the QR button and restores the scan
     * view with the bluetooth icon.
     */
    private fun changeMode(finalState : Boolean){
        this.finalState = finalState
        connectSkippBtn.isEnabled = true

        if(finalState){

            connectSkippBtn.setText(R.string.back)
            connectSkippBtn.setImage(R.drawable.ic_check)
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.GONE
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).visibility = View.GONE
            setTitle(context.getString(R.string.connect_to_device))
        }
        else{
            qrCodeButton.isEnabled = true

            connectSkippBtn.setText(R.string.scan)
            connectSkippBtn.setImage(R.drawable.bluetooth)
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress).visibility = View.GONE
            findViewById<ImageView>(R.id.dialog_content_configure_connect_to_image).visibility = View.VISIBLE
            findViewById<TextView>(R.id.dialog_content_configure_connect_to_text).visibility = View.GONE
            findViewById<ImageView>(R.id.dialog_content_configure_connect_to_icon).visibility = View.VISIBLE

        }

    }

    /**
     * Each call replaces the progress listener and sets a new target. The listener writes the
     * percentage, for example 0.42 becomes 42%, and hides the text once progress reaches 1.
     */
    override fun updateCircleProgress(p: Float) {

        launch {

            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress)
                .progressListener = {
                    findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).text = "${(it * 100).toInt()}%"
                    if (it == 1f) findViewById<TextView>(R.id.dialog_content_configure_connect_to_round_progress_p).visibility = View.GONE
                }
            findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress)
                .targetProgress = p

        }
    }

    /**
     * In the finished state the button only resets the view for scanning; otherwise the base class
     * handles the click.
     */
    override fun onConnectSkipButtonClicked() {
        if (!finalState)
            super.onConnectSkipButtonClicked()
        else
            changeMode(false)
    }

    override fun setStartStepStatus() {
        launch {
            updateProcessInfo(R.string.checking_software)
        }
    }


    /**
     * Sends one key-value setting over the given connection and suspends until the send returns.
     */
    internal suspend fun extraUpgradeMessage(c: BtConnection){
        c.send(KvSetUint8Req(c.bcpAddress, 1, 6, 0, 2))
    }

    /**
     * Dismissal is passed on to the callback given at construction.
     */
    override fun onDismissed() {
        dismissed()
    }

    /**
     * show builds the dialog and displays it in one call.
     */
    companion object {
        fun show(context: Context, software: SoftwareBaselines, dismissed : () -> Unit) {
            CheckDeviceDialog(context, software, dismissed).show()
        }
    }
}
