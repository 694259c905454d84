/*
 * Runs once the connection dialog reports a connection: on a background coroutine it sends a
 * single KvSetUint8Req to the connection's bcpAddress, then disconnects and fills the progress
 * circle. Its flow matches ReconfigureLinDialog except for the request's arguments. Errors are
 * shown on the main thread.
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

class ReinstallBaselineDialog(context: Context) : ConnectionDialog(
    context,
    title = context.getString(R.string.reinstall_baseline),
    image = DeviceType.CCM.icon
){
    companion object {
        fun show(context: Context){
            val dialog = ReinstallBaselineDialog(context)
            dialog.show()
        }
    }

    /**
     * The launch on Dispatchers.Default keeps the device I/O off the UI thread, and
     * withContext(Dispatchers.Main) brings each error back to it.
     */
    override val onConnected: (BtConnection) -> Unit = {
        launch(Dispatchers.Default) {

            try{
                setStartStepStatus()

                // override default finish button behaviour...
                setFinishListener{
                    dismiss()
                }

                it.send(KvSetUint8Req(it.bcpAddress, 2, 0x8002, 0, 0x1d))
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showErrorDialog(e) }
                // If the send throws, this stops the coroutine before disconnecting, so progress
                // is never marked complete.
                return@launch
            }

            try {
                it.disconnect()
                // This is reached only when both the send and the disconnect succeeded.
                updateCircleProgress(1f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { showErrorDialog(e) }
            }
        }
    }
}
