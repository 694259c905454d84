/*
 * Reads three unsigned 32-bit values from a Bluetooth-connected device and packages them as
 * LinersData. The data goes to the caller through the dialog's finish listener. The work runs on
 * Dispatchers.Default, and only the error dialog is switched to the main thread.
 */
package com.bralador.configapp.dialogs

import android.content.Context

import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetUint32
import com.bralador.configapp.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LinersDialog(context: Context, onResult: (LinersData)->Unit ) : ConnectionDialog(context, context.getString(R.string.liners), R.drawable.ic_iom_bm) {
    companion object {
        fun show(context: Context, result: (LinersData) -> Unit) = LinersDialog(context, result).show()
    }

    override val onConnected: (BtConnection) -> Unit = { connection ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                // The three reads run in sequence on one connection and differ only in the second
                // argument. onResult receives nothing unless all three succeed.
                val daysAgo = connection.sendGetUint32(1, 32780, 0)
                val inMilkingState = connection.sendGetUint32(1, 32781, 0)
                val inCleaningState = connection.sendGetUint32(1, 32782, 0)
                val data = LinersData(daysAgo, inMilkingState, inCleaningState)
                // onResult is deferred to the finish listener instead of being called here, and
                // the dialog is dismissed before the data is delivered.
                setFinishListener {
                    dismiss()
                    onResult(data)
                }
                connection.disconnect()
                updateCircleProgress(1.0f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }
}
