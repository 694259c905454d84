/*
 * Reads one value from a connected device and hands it back: once the connection opens, it calls
 * the given function on a background dispatcher, then delivers the result after the dialog is
 * dismissed.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.domain.models.DeviceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.reflect.KFunction

class GetValueDialog<T>(
    context: Context,
    title: Int,
    private val onSend: KFunction<T>,
    private val onResult: (T) -> Unit
) : ConnectionDialog(
    context,
    context.getString(title),
    DeviceType.CCM.icon
) {
    /**
     * Runs on Dispatchers.Default, so the device call does not block the main thread.
     */
    override val onConnected: (BtConnection) -> Unit = { conn ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                // onSend is a suspending function reference taking the connection
                val value = (onSend as suspend (BtConnection) -> T)(conn)
                // onResult sees the value only after dismiss(), through this listener.
                setFinishListener {
                    dismiss()
                    onResult(value)
                }
                conn.disconnect()
                updateCircleProgress(1f)
            } catch (e: Exception) {
                // Any failure in the steps above ends here, and the error dialog is shown on the
                // main thread.
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    companion object {
        /**
         * Builds the dialog and shows it in one call.
         */
        fun <T> show(
            context: Context,
            title: Int,
            onSend: KFunction<T>,
            onResult: (T) -> Unit
        ) = GetValueDialog(context, title, onSend, onResult).show()
    }
}
