/*
 * Shows a dialog that scans for nearby Bluetooth devices, lists them, and hands the one the user
 * taps to a BluetoothConnection that exchanges data with it. The init block registers a discovery
 * receiver, asks for discoverability, wires the scan button and the device list, and starts
 * listening for a connection. Devices reported by the receiver are added to BtDevicesAdapter. A
 * tap on a listed device goes to btConnection.connectToDevice. Received data is passed to
 * succesfulDataReceived and then the dialog dismisses itself. onDismissed undoes the setup from
 * init, including unregistering the receiver.
 */
package com.bralador.configapp.cooperation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.R
import com.bralador.configapp.dialogs.CommDialog
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialogConfig
import com.bralador.configapp.views.RoundProgressView

/**
 * Each callback is optional. messageToBeSentViaBT is handed to the connection only when it is
 * non-null.
 */
class BluetoothCommDialog(
    context: Context,
    private val messageToBeSentViaBT: String? = null,
    private val succesfulDataReceived: ((dataReceived: String) -> Unit)? = null,
    private val dismissed: (() -> Unit)? = null,
) : CommDialog(
    context,
    createDialogConfig(context)
) {

    private val adapter = BtDevicesAdapter()
    val btAdapter = BluetoothAdapter.getDefaultAdapter()
    var btConnection: BluetoothConnection? = null
    /**
     * Receives ACTION_FOUND broadcasts while discovery runs and adds each new device that has a
     * name to the list.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            if (BluetoothDevice.ACTION_FOUND == action) {
                val dev = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                if (filterNameNotEmpty(dev)) {

                    // Only add devices that are not listed yet
                    if (adapter.items.firstOrNull { it.address.contains(dev.address) } == null) {
                        // New devices go to the top of the list, so the most recently found device
                        // is shown first.
                        adapter.items.add(0, dev)

                        // The spinner is hidden only for the first device found. Later finds see
                        // it already GONE and leave the text alone.
                        if (findViewById<RoundProgressView>(R.id.contentBtConn_progress).visibility == View.VISIBLE) {
                            findViewById<RoundProgressView>(R.id.contentBtConn_progress).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.contentBtConn_text).setText(R.string.select_device_to_connect_from_list)
                        }
                    }
                    // This runs even for duplicates. It also rebinds every visible row, which
                    // refreshes the positions captured by the click listeners after the insert at
                    // index 0.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    init {
        // If registration throws, the dialog still opens, but the list never fills from discovery.
        try {
            val filter: IntentFilter = IntentFilter(BluetoothDevice.ACTION_FOUND)
            context.registerReceiver(mReceiver, filter)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        findViewById<ImageView>(R.id.dialog_custom_info_icon).visibility = View.GONE
        findViewById<RecyclerView>(R.id.contentBtConn_recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.contentBtConn_recycler).layoutManager =
            LinearLayoutManager(context)
        findViewById<RoundProgressView>(R.id.contentBtConn_progress).targetProgress =
            RoundProgressView.PROGRESS_NOT_SET
        findViewById<TextView>(R.id.contentBtConn_text).setText(R.string.waiting_for_connection)
        if (btAdapter != null) {
            // Asks the user to make this phone discoverable for 300 seconds, unless it is already
            // both connectable and discoverable.
            if (btAdapter.scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                val intent = Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
                intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300)
                context.startActivity(intent)
            }


            // This id matches the bottom button built in createDialogConfig.
            val customButton = findViewById<CustomButton>(R.id.dialog_content_configure_connect_to_connect_btn)
            customButton.setOnClickListener {
                // The button stays disabled after one press, so each dialog runs one discovery at
                // a time.
                btAdapter.startDiscovery()
                findViewById<TextView>(R.id.contentBtConn_text).setText(R.string.scanning_for_devices)
                customButton.isEnabled = false
                // If devices are already listed, the spinner stays hidden and the existing rows
                // remain visible during the new scan.
                if (adapter.items.isEmpty()) {
                    findViewById<RoundProgressView>(R.id.contentBtConn_progress).visibility =
                        View.VISIBLE
                    findViewById<RoundProgressView>(R.id.contentBtConn_progress).targetProgress =
                        -1f
                }

            }
            // INVISIBLE rather than GONE hides the list but keeps its layout space while the
            // connection is set up.
            adapter.onBtDeviceClicked = {
                customButton.isEnabled = false
                btConnection?.connectToDevice(it)
                findViewById<RecyclerView>(R.id.contentBtConn_recycler).visibility =
                    View.INVISIBLE
                findViewById<RoundProgressView>(R.id.contentBtConn_progress).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.contentBtConn_text).setText(R.string.setting_up_connection)

            }

            // The callbacks are passed positionally: the first updates the UI to the transferring
            // state, the second is null, and the third delivers the received text and closes the
            // dialog.
            btConnection = BluetoothConnection(
                coroutineContext,
                context,
                btAdapter,
                {
                    findViewById<RoundProgressView>(R.id.contentBtConn_progress).targetProgress =
                        -1f
                    findViewById<TextView>(R.id.contentBtConn_text).setText(R.string.transferring_data)

                },
                null,
                { dataReceived ->
                    Log.d("btMsg","dataReceived closing connection")
                    succesfulDataReceived?.invoke(dataReceived)
                    dismiss()
                },
            ).apply {
                messageToBeSentViaBT?.let {
                    messageToBeSent = it
                }
            }
            // The connection is created and listening before the user picks any device.
            btConnection?.startListeningForConnection()
        } else {
            // Without a Bluetooth adapter on the device, the dialog reports an error and closes
            // right away.
            ErrorService.displayError(text = context.getString(R.string.error_while_creating_bt_connection))
            dismiss()
        }
    }

    override fun onDismissed() {
        btConnection?.dismiss()
        btAdapter?.cancelDiscovery()
        try {
            // Android throws if the receiver was never registered, for example when registration
            // failed in init, so this call is guarded too.
            context.unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDismissed()
    }

    /**
     * Returns false for a null device or for a null or empty name. For example, a device whose
     * name is empty is skipped.
     */
    protected fun filterNameNotEmpty(dev: BluetoothDevice?): Boolean {
        if (dev == null || dev.name == null || dev.name.length <= 0) {
            return false
        }

        return true
    }


    /**
     * Holds the discovered devices in display order and reports taps through onBtDeviceClicked.
     */
    private class BtDevicesAdapter : RecyclerView.Adapter<BtDeviceViewHolder>() {

        var onBtDeviceClicked: (btDevice: BluetoothDevice) -> Unit = {}
        var items: MutableList<BluetoothDevice> = mutableListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BtDeviceViewHolder {
            return BtDeviceViewHolder.create(parent)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: BtDeviceViewHolder, position: Int) {
            // The position is captured at bind time, so the tap reads items as indexed by the
            // latest rebind.
            holder.label.setOnClickListener {
                onBtDeviceClicked(items[position])
            }
            val item = items[position]
            // Falls back to the address when there is no name. Devices added by the receiver
            // always pass filterNameNotEmpty, however.
            holder.label.text = if (item.name.isNullOrEmpty()) item.address else item.name
        }
    }

    private class BtDeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView = view.findViewById(R.id.btDeviceLabel)

        companion object {
            // Inflates without attaching to the parent, because RecyclerView adds the row view
            // itself.
            fun create(parent: ViewGroup): BtDeviceViewHolder {
                return BtDeviceViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_holder_bt_device, parent, false)
                )
            }
        }
    }
}

/**
 * Builds the dialog's layout, title, icons and its single scan button, which the init block later
 * finds by its id.
 */
private fun createDialogConfig(context: Context): CustomDialogConfig {
    return CustomDialogConfig(
        mainView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_content_phone_bt_connection, null),
        title = context.getString(R.string.syncing_farm_profile),
        titleAlignment = 4,
        closeIcon = context.getDrawable(R.drawable.close),
        infoIcon = context.getDrawable(R.drawable.information_outline),
        bottomButtons = listOf(
            ButtonConfig(
                icon = context.getDrawable(R.drawable.ic_bluetooth),
                tint = ContextCompat.getColor(context, R.color.white),
                text = context.getString(R.string.scan),
                type = CustomButtonBackground.BLUE,
                id = R.id.dialog_content_configure_connect_to_connect_btn
            )
        )
    )

}
