/*
 * Lets the user choose one of eight backup slots on a Bluetooth-connected device and then restarts
 * it. When the connection arrives, onConnected reads one string per slot on a background
 * dispatcher and labels each entry "n) text". It then fills the spinner and suspends on a
 * deferred. onNextClick completes that deferred with the slot number taken from the chosen label,
 * after which the selection and a restart request are sent and the link is closed. Any exception
 * is shown in an error dialog on the main thread.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import com.bralador.javacomm.bcp.msgs.RestartReq
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackupSlotsDialog(context: Context) : TwoStepDialog(context,
        R.layout.dialog_backup_slots,
        R.drawable.ic_iom_bm,
        context.getString(R.string.backup_slots),
        true,
        true,
        true)
{
    companion object {
        fun show(context: Context) {
            BackupSlotsDialog(context).show()
        }
    }

    private val slotContentList = ArrayList<String>()
    /**
     * Hands the slot picked on the UI thread to the connection coroutine; only the first
     * completion counts.
     */
    private val deferred = CompletableDeferred<Int>()

    /**
     * The slot number is the text before ")", e.g. "3) data" gives 3; a label with no ")" or a
     * non-numeric prefix leaves the deferred pending.
     */
    override fun onNextClick(): Boolean {
        val selectedItem = findViewById<SpinnerView>(R.id.backupSlots).spinner.selectedItem as String
        val splitStr = selectedItem.split(")")

        if(splitStr.size > 1) {
            splitStr[0].toIntOrNull()?.let {
                deferred.complete(it)
            }
        }
        return true
    }

    override fun setStartStepStatus() {
        launch {
            updateProcessInfo(R.string.restarting)
            showIndeterminateProgress()
        }
    }

    override val onConnected: (BtConnection) -> Unit = { conn ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                setFinishListener { dismiss() }

                // Read the content of backup slots 1 to 8
                for (i in 1..8) {
                    val str = conn.sendGetString(i, 9, i)
                    // A null or blank reply becomes the empty-slot label, so every slot still gets
                    // an entry with the "n)" prefix that onNextClick parses.
                    slotContentList.add("$i) ${str.takeIf { !it.isNullOrBlank() } ?: MaToolApplication.getString(R.string.empty_slot)}")
                    withContext(Dispatchers.Main) { connectSkippBtn.isEnabled = true }
                }

                // View updates must run on the main thread, so the coroutine switches there.
                withContext(Dispatchers.Main) {
                    findViewById<SpinnerView>(R.id.backupSlots).updateSpinnerData(slotContentList)
                    changeMode(false)
                }

                // Wait for the user to pick a slot, store it and restart the unit
                val selectedIndex = deferred.await()
                conn.send(KvSetUint8Req(conn.bcpAddress, 9, 6, 0, selectedIndex))
                conn.send(RestartReq(conn.bcpAddress, 6))
                conn.disconnect()
                updateCircleProgress(1f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }
}
