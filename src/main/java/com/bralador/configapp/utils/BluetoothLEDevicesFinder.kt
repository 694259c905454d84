/*
 * Scans for BLE devices and keeps up to five recent results ranked by signal strength. The
 * listener is told on the main thread whenever the strongest entry changes. Scan callbacks push
 * results into an unbounded actor channel that runs on Dispatchers.Default, and that actor mutates
 * the device set and the nearest-device state. Call startDiscovering to begin and stopDiscovering
 * to pause; stopDiscovering(true) closes the actor and completes the job, so the scope is finished
 * afterwards.
 */
package com.bralador.configapp.utils

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build
import java.util.TreeSet
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

class BluetoothLEDevicesFinder(
    val onNewClosesDeviceFoundListener: (ScanResult) -> Unit,
    val addresPrefixFilter: String? = THOR_DEVICES_BLE_ADDRESS_PREFIX,
    val vendorIdFilter: Int? = null
): CoroutineScope {

    private val job = Job()

    //gets default Bluetooth Scanner
    private var scanner: BluetoothLeScanner? = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner

    var isScanning = false
        private set
    var lastScanStartTimestamp = 0L
    /**
     * This is 3000 ms.
     */
    val SCANNED_DEVICE_ADDRES_VALIDITY_TIME = TimeUnit.SECONDS.toMillis(3)
    /**
     * Entries with the same address compare equal. Otherwise they sort by RSSI descending with
     * ties broken by address, so -50 comes before -70 and first() is the strongest.
     */
    val discoveredDevices = TreeSet<Pair<ScanResult, Long>> { o1, o2 -> if (o1.first.device.address == o2.first.device.address) 0 else o2.first.rssi.compareTo(o1.first.rssi).let { if (it != 0) it else o1.first.device.address.compareTo(o2.first.device.address) } }
    var currentlyNearestDevice: ScanResult? = null
    fun startDiscovering() {
        // This does nothing when there is no adapter or a scan is already running.
        if (scanner != null && !isScanning){
            lastScanStartTimestamp = System.currentTimeMillis()
            val settingsBuilder = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)

            if (Build.VERSION.SDK_INT >= 23) {
                // Request more detailed scan results
                settingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                settingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
            }

            val scanFilters = mutableListOf<ScanFilter>()
            // The manufacturer filter is added only when vendorIdFilter is set. With an empty
            // filter list every advertisement is delivered.
            vendorIdFilter?.let {
                //bitmask specifying which bits of the manufacturer data must match
                val bitmask = byteArrayOf(0x00, 0x00, 0x01)

                val manufacturerFilter = ScanFilter.Builder()
                    .setManufacturerData(it, byteArrayOf(0x01, 0x00, 0x01), bitmask)
                    .build()
                scanFilters.add(manufacturerFilter)
            }

            scanner!!.startScan(scanFilters, settingsBuilder.build(), scanCallback)

            isScanning = true
        }
    }

    fun isReadyToShowAddress(): Boolean {
        // Reports are held back for 3 s after each scan start, so the set can fill before a
        // nearest device is named.
        return System.currentTimeMillis() > lastScanStartTimestamp + SCANNED_DEVICE_ADDRES_VALIDITY_TIME
    }

    /**
     * The unbounded capacity lets trySend from the scan callback succeed while the channel is
     * open.
     */
    private val scanActor = this.actor<ScanResult>(capacity = Int.MAX_VALUE) {
        for (result in channel) {
            if (this@BluetoothLEDevicesFinder.addresPrefixFilter != null){
                if (!result.device.address.startsWith(this@BluetoothLEDevicesFinder.addresPrefixFilter)){
                    continue
                }
            }


            // This takes the first entry, in RSSI order, that has the same address or, once five
            // are held, is weaker than the new result or older than 2000 ms. For example, with
            // [-45,-55,-65,-75,-85] a new -60 evicts -65.
            val existingAddress = discoveredDevices.find {
                val match = it.first.device.address == result.device?.address ||
                (discoveredDevices.size >= 5 && (it.first.rssi < result.rssi ||
                        System.currentTimeMillis() - it.second > 2000))

                match
            }
            if (existingAddress != null) {
                discoveredDevices.remove(existingAddress)
            }
            // When the set is full and nothing was evicted, the new result is dropped.
            if (discoveredDevices.size < 5) {
                discoveredDevices.add(Pair(result, System.currentTimeMillis()))
            }

            val closestDevice = discoveredDevices.first().first

            // The listener fires only when the strongest address differs from the last one
            // reported.
            if (currentlyNearestDevice?.device?.address != closestDevice.device.address) {
                if (isReadyToShowAddress()) {
                    currentlyNearestDevice = closestDevice

                    // The actor suspends until the listener returns on the main thread.
                    withContext(Dispatchers.Main) {
                        onNewClosesDeviceFoundListener.invoke(closestDevice)

                    }
                }

            }
        }
    }

    fun stopDiscovering(completeScope: Boolean = false) {
        if (isScanning) {
            isScanning = false
            scanner?.stopScan(scanCallback)
            scanner?.flushPendingScanResults(scanCallback)
        }
        // After the actor is closed and the job completed, the finder cannot deliver results
        // again.
        if (completeScope) {
            scanActor.close()
            job.complete()
        }
    }

    companion object {
        val BRALADOR_VENDOR_ID = 1084
        val THOR_DEVICES_BLE_ADDRESS_PREFIX = "A4:8E:0A"
    }

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Default


    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            // Results arriving after stopDiscovering clears isScanning are discarded.
            if (isScanning && result != null && result.device != null) {
                scanActor.trySend(result)
            }

        }
    }
}
