/*
 * Runs a Bluetooth LIN configuration from a dialog. Once a connection opens, it sends one
 * KvSetUint8Req carrying a bitmask of the LIN numbers in linToReconfigure. It then disconnects and
 * fills the circle progress. Construction starts the process only when address is non-null, and
 * show() builds and displays the dialog in one call.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.pow

class ConfigureLinDialog(
        context: Context,
        var address: String?,
        var linToReconfigure: Set<Int>,
        dismissed: () -> Unit,
        getCurrentStatus: () -> String,
        configured: ConfigureLinDialog.() -> Float
) : ConnectionDialog(
        context,
        context.getString(R.string.configure_lin),
        DeviceType.CCM.icon,
        dismissed = dismissed,
        getCurrentStatus = getCurrentStatus
) {

    /**
     * The open connection is the receiver here. The work runs on Dispatchers.Default, and any
     * exception is shown as an error dialog on the main thread.
     */
    override val onConnected: BtConnection.() -> Unit = {
        val connection = this
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                // The listener is registered before the send. When it fires, configured runs with
                // this dialog as receiver, and its Float goes to updateProcessProgress.
                setFinishListener { updateProcessProgress(configured()) }
                var bitField = 0 // bit n is set for each LIN n in linToReconfigure
                // Adds one power of two per LIN, so {0, 3} gives 1 + 8 = 9. Because the input is a
                // Set, each bit is added only once.
                linToReconfigure.forEach { bitField += 2.0.pow(it).toInt() }
                val msg = KvSetUint8Req(
                        connection.bcpAddress,
                        1,
                        32783,
                        0,
                        bitField
                )
                connection.send(msg)
                // The connection is closed right after the single send, and only then is the
                // circle set to full.
                connection.disconnect()
                updateCircleProgress(1f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    init {
        // With a null address no process starts, and the dialog only shows.
        address?.let { startProcess(it) }
    }

    companion object {

        fun show(
                context: Context,
                address: String?,
                linToReconfigure: Set<Int>,
                dismissed: () -> Unit,
                getCurrentStatus: () -> String,
                configured: ConfigureLinDialog.() -> Float
        ) = ConfigureLinDialog(context, address, linToReconfigure, dismissed, getCurrentStatus, configured).show()

    }

}
