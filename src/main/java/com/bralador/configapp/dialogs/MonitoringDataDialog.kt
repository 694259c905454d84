/*
 * Reads seven monitoring values from a connected device and hands them to the caller as one
 * MonitoringData. When the ConnectionDialog base supplies a BtConnection through onConnected, a
 * coroutine on Dispatchers.Default issues the reads one at a time and builds the result. It then
 * registers a finish listener that dismisses the dialog and calls onResult, disconnects, and sets
 * the progress circle to full. If an exception is thrown along the way, an error dialog is shown
 * on the main thread.
 */
package com.bralador.configapp.dialogs

import android.content.Context

import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetUint16
import com.bralador.androidcomm.sendGetUint32
import com.bralador.configapp.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MonitoringDataDialog(
    context: Context,
    onResult: (MonitoringData) -> Unit
) : ConnectionDialog(
    context = context,
    title = context.getString(R.string.get_device_monitoring_data),
    image = R.drawable.ic_iom_bm,
) {
    companion object {
        /**
         * Builds the dialog and shows it at once; onResult runs only after every read has
         * succeeded.
         */
        fun show(
            context: Context,
            onResult: (MonitoringData) -> Unit
        ) {
            MonitoringDataDialog(context, onResult).show()
        }
    }
    override val onConnected: (BtConnection) -> Unit = { btConnection ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                // Monitoring values are read one after another from consecutive registers
                val startupCounter = btConnection.sendGetUint32(1, 0x8005, 0)
                val powerDownCounter = btConnection.sendGetUint32(1, 0x8006, 0)
                val faultRestartCounter = btConnection.sendGetUint32(1, 0x8007, 0)
                val firstUse = btConnection.sendGetUint32(1, 0x8008, 0)
                val totalRuntime = btConnection.sendGetUint32(1, 0x8009, 0)
                val runtimeSinceLastStartup = btConnection.sendGetUint32(1, 0x800a, 0)
                // The supply voltage is read as a 16-bit value, unlike the six 32-bit values
                // before it.
                val supplyVoltage = btConnection.sendGetUint16(1, 0x800b, 0)
                val monitoringData = MonitoringData(
                    startupCounter = startupCounter,
                    powerDownCounter = powerDownCounter,
                    faultRestartCounter = faultRestartCounter,
                    firstUse = firstUse,
                    totalRuntime = totalRuntime,
                    runtimeSinceLastStartup = runtimeSinceLastStartup,
                    supplyVoltage = supplyVoltage
                    )

                // onResult is not called directly; it runs inside the finish listener, after
                // dismiss().
                setFinishListener {
                    dismiss()
                    onResult(monitoringData)
                }
                btConnection.disconnect()
                updateCircleProgress(1f)

            } catch (e: Exception) {
                // Error UI is moved to the main thread because this coroutine runs on
                // Dispatchers.Default.
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }
}
