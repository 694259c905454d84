/*
 * Runs once the connection dialog reports a connection: on a background coroutine it sends a
 * single KvSetUint8Req to the connection's bcpAddress, then disconnects and fills the progress
 * circle. The finish button is rebound to just dismiss the dialog. A failure in either stage is
 * shown as an error dialog on the main thread.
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

class ReconfigureLinDialog(context: Context) : ConnectionDialog(
    context,
    title = context.getString(R.string.reconfigure_lin),
    image = DeviceType.CCM.icon
){
    companion object {
        fun show(context: Context){
            val dialog = ReconfigureLinDialog(context)
            dialog.show()
        }
    }

    /**
     * The work runs on Dispatchers.Default so that send and disconnect stay off the main thread,
     * and each error dialog switches back to Main.
     */
    override val onConnected: (BtConnection) -> Unit = {
        launch(Dispatchers.Default) {

            try{
                setStartStepStatus()

                // override default finish button behaviour...
                setFinishListener{
                    dismiss()
                }

                it.send(KvSetUint8Req(it.bcpAddress, 1, 0x800F, 0, 0x1f))
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showErrorDialog(e) }
                // Returning here on a failed send skips the disconnect and the progress update.
                return@launch
            }

            try {
                it.disconnect()
                // Progress is set to 1f only after disconnect returns without throwing.
                updateCircleProgress(1f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showErrorDialog(e) }
            }
        }
    }
}
