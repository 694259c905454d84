/*
 * Reads a 32-bit alarm word from a connected device and turns it into readable status texts. After
 * the base dialog connects, onConnected sends one key-value read on a background coroutine, stores
 * the result in alarm, disconnects and fills the progress circle. onDismissed converts the stored
 * word into text and passes it to the dismissed callback.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.javacomm.bcp.msgs.KvGetUint32Req
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.pow

class GetAlarmState(
    context: Context,
    private val dismissed: (String) -> Unit
) : ConnectionDialog(context, context.getString(R.string.get_alarm_state), R.drawable.ic_iom_bm) {

    companion object {

        fun show(context: Context, dismissed: (String) -> Unit) {
            GetAlarmState(context, dismissed).show()
        }
    }

    /**
     * Stays null if the reply is missing or of another type, and then onDismissed never calls the
     * dismissed callback.
     */
    private var alarm : Int? = null

    override val onConnected: (BtConnection) -> Unit = { connection ->

        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                setFinishListener { dismiss() }

                val msg = KvGetUint32Req(connection.bcpAddress, 1, 0x8017, 0)
                // The safe cast yields null for any reply that is not a KvGetUint32Rsp, instead of
                // throwing.
                val resp = connection.send(msg) as? KvGetUint32Rsp
                alarm = resp?.value()

                connection.disconnect()
                updateCircleProgress(1f)
            } catch (ex: Exception) {
                // The error dialog is UI work, so it is shown on the main thread rather than on
                // the background dispatcher.
                withContext(Dispatchers.Main) {
                    showErrorDialog(ex)
                }
            }
        }
    }

    override fun onDismissed() {
        alarm?.let { alarm ->
            val allAlarms =
                if (alarm == 0) {
                    arrayListOf("Everything is OK!")
                } else {
                    // Each set bit of the alarm word maps to one status text
                    (0..13).mapNotNull { i ->
                        val binary = 2.0.pow(i.toDouble()).toInt()
                        // Infix and binds tighter than ==, so this tests one bit; for alarm 33,
                        // bits 0 and 5 match, giving the texts for 1 and 32, while bit 13 (8192)
                        // falls to Unknown Status.
                        if (alarm and binary == binary) {
                            when(binary) {
                                    0 -> "Everything is OK!"
                                    1 -> "Milking user interface unit BM213 has lost connection to the milking unit IOM200"
                                    2 -> "Milking unit IOM200 has lost connection to the milking user interface unit BM213"
                                    4 -> "Display unit DM223 has lost connection to the milking unit"
                                    8 -> "Milking user interface unit BM213 has lost connection to its comfort start server unit IOM200"
                                    16, 32, 64, 128, 256 -> "Comfort start server unit IOM200 has lost connection"
                                    512, 1024 -> "The CCM215 has a missing BML file"
                                    2048 -> "The milking unit has lost connection to its milk meter"
                                    4096 -> "Unit has lost its system connection"
                                    else -> "Unknown Status"
                                }
                        } else null
                    }
                }.joinToString(separator = "\n- ")
            // The separator only goes between texts, so the first status has no leading dash.
            dismissed(allAlarms)
        }
    }
}
