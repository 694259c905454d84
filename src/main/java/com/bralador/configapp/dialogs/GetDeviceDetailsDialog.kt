/*
 * Reads a series of string values from a device over a Bluetooth connection and gathers them into
 * a DeviceDetails that is passed to the caller's callback when the dialog closes. If an address is
 * given, the init block starts the connection process. The reads then run in onConnected on a
 * background dispatcher. onDismissed delivers the result only if every read finished, so the
 * stored deviceInfo is the state that links reading and dismissal.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.R
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GetDeviceDetailsDialog(
    context: Context,
    address: String? = null,
    private val dismissed: (DeviceDetails) -> Unit
) :
    ConnectionDialog(
        context,
        context.getString(R.string.get_device_info),
        R.drawable.ic_iom_bm
    ) {

    companion object {
        fun show(context: Context, address: String? = null, dismissed: (DeviceDetails) -> Unit) {
            GetDeviceDetailsDialog(context, address, dismissed).show()
        }
    }

    /**
     * Stays null until the whole DeviceDetails is built, so a failed read leaves nothing for
     * onDismissed to deliver.
     */
    private var deviceInfo: DeviceDetails? = null

    override val onConnected: (conn: BtConnection) -> Unit = { connection ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                setFinishListener {
                    dismiss()
                }
                // The reads run in call order with sequence ids 0 through 7. A null software
                // product code or software version throws before the assignment, which sends
                // control to the catch block with deviceInfo still null.
                deviceInfo = DeviceDetails(
                    connection.btDevice!!.address,
                    productCode = connection.sendGetString(0, 1, 0),
                    softwareProductCode = connection.sendGetString(
                        1,
                        8,
                        1
                    ) ?: throw ThorConfigRuntimeException(context.getString(R.string.software_product_null)),
                    productVersion = connection.sendGetString(2, 2, 0),
                    softwareVersion = connection.sendGetString(
                        3,
                        9,
                        1
                    )
                        ?: throw ThorConfigRuntimeException(context.getString(R.string.software_version_null)),
                    productionCode = connection.sendGetString(4, 3, 0),
                    slot1 = getSlotInfo(5, 1, connection),
                    slot2 = getSlotInfo(6, 2, connection),
                    slot3 = getSlotInfo(7, 3, connection)
                )
                connection.disconnect()
                updateCircleProgress(1f)
            } catch (e: Exception) {
                // The error dialog is shown on the main dispatcher because it touches the UI,
                // while the reads run on Default.
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    init {
        // With a null address, the init block does not call startProcess.
        if (address != null) {
            startProcess(address)
        }
    }

    // Reads the given slot; a missing or blank answer is shown as an empty slot.
    private suspend fun getSlotInfo(seqId: Int, slotNumber: Int, connection: BtConnection): String {
        val model = connection.sendGetString(seqId, 9, slotNumber)
        return if (model == null || model.isBlank()) context.getString(R.string.empty_slot) else model
    }

    override fun onDismissed() {
        // The callback runs only on success; a dismissal after an error passes nothing back.
        deviceInfo?.let { dismissed(it) }
    }

}
