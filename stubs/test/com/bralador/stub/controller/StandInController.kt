// Stand-in for a milking controller (a device), its BLE side, reached through Robolectric's
// Bluetooth shadows: it shows up in BLE scans with its manufacturer data, takes the GATT connection
// of its address, answers the BLE handshake and carries BCP frames between the app and its
// ControllerNode. Who it is and what it holds come from a settings file (controller.properties).
// A plain stand-in written from the app's side of the link, not the controller's firmware.
package com.bralador.stub.controller

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import com.bralador.androidcomm.BtConnection
import com.bralador.javacomm.bt.BleAddress
import com.bralador.javacomm.bt.BleCommunication
import com.bralador.javacomm.bt.BleMessageId
import com.bralador.javacomm.bt.BleServices
import java.io.File
import java.util.Properties
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * switchOn makes the controller reachable, switchOff takes it away. All its work runs on one
 * thread of its own, as on a device.
 */
class StandInController(settingsFile: File = File(System.getProperty(SETTINGS_PROPERTY, DEFAULT_SETTINGS))) {

    companion object {
        /** System property naming the settings file. */
        const val SETTINGS_PROPERTY = "controller.settings"
        const val DEFAULT_SETTINGS = "src/test/resources/controller.properties"
        private const val ADVERTISING_INTERVAL_MS = 100L
        private const val FILE_ADVERTISING_INTERVAL_MS = 1000L
        private const val BOOT_TIME_MS = 300L
        private const val RSSI = -60
        private val CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private val settings = Properties().apply { settingsFile.reader().use { load(it) } }

    /** Signal strength that scans see (ble.rssi, dBm): a nearer controller has a higher one. */
    private val rssi = settings.getProperty("ble.rssi")?.trim()?.toInt() ?: RSSI

    /** BLE address, as the app connects to it. */
    val address: String = settings.getProperty("ble.address").trim().uppercase()

    private val thread = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in controller").apply { isDaemon = true } }
    private val node = ControllerNode(settings, ::sendFrame, ::restart)
    private var reassembly = newReassembly()
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var uplink: BluetoothGattCharacteristic? = null
    private var notifying = false
    /** The client's ConnectionRequest was accepted. */
    private var session = false
    private var booting = false

    fun switchOn() {
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        shadowOf(device).setGattConnectionInterceptor { g -> accept(g) }
        thread.scheduleWithFixedDelay(::advertise, 0, ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS)
        thread.scheduleWithFixedDelay({ if (session && !booting) node.advertiseFile() }, 0, FILE_ADVERTISING_INTERVAL_MS, TimeUnit.MILLISECONDS)
    }

    /** The content of a file the controller holds (what the app uploaded), or null. */
    fun file(name: String): ByteArray? = thread.submit<ByteArray?> { node.file(name) }.get()

    /** The value the controller holds under key and index (as text; what the app wrote), or null. */
    fun value(key: Int, idx: Int = 0): String? = thread.submit<String?> { node.value(key, idx) }.get()

    /** What the controller holds: its values and its files. */
    fun describe(): String = thread.submit<String> { node.describe() }.get()

    fun switchOff() {
        thread.shutdownNow()
        thread.awaitTermination(2, TimeUnit.SECONDS)
    }

    /** Advertising packet: flags, manufacturer data (company id, then the settings' bytes) and name. */
    private fun advertise() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (gatt != null || !adapter.isEnabled) return
        val scanner = adapter.bluetoothLeScanner ?: return
        val data = hex(settings.getProperty("ble.manufacturerData", ""))
        val name = settings.getProperty("ble.name", "").toByteArray()
        val packet = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), BtConnection.vendorId.toByte(), (BtConnection.vendorId shr 8).toByte()) + data +
            byteArrayOf((name.size + 1).toByte(), 0x09) + name
        val result = ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(packet), rssi, SystemClock.elapsedRealtimeNanos())
        for (scan in shadowOf(scanner).activeScans.toList()) {
            val callback = scan.scanCallback() ?: continue
            if (scan.scanFilters().isEmpty() || scan.scanFilters().any { it.matches(result) }) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
    }

    private fun hex(text: String): ByteArray = text.filter { !it.isWhitespace() }.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** Called inside the app's connectGatt: offers the DLIB service and taps the link's callbacks. */
    private fun accept(g: BluetoothGatt) {
        val shadow = shadowOf(g)
        val service = BluetoothGattService(BleServices.DLIB_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val downlink = BluetoothGattCharacteristic(
            BleServices.DLIB_DOWNLINK_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        val up = BluetoothGattCharacteristic(BleServices.DLIB_UPLINK_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        up.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(downlink)
        service.addCharacteristic(up)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(up)
        val appCallback = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) post { linkLost(gatt) }
                appCallback.onConnectionStateChange(gatt, status, newState)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
                appCallback.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                val enabled = descriptor.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true
                post { notifying = enabled }
                appCallback.onDescriptorWrite(gatt, descriptor, status)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val data = characteristic.value.copyOf()
                post { received(data) }
                appCallback.onCharacteristicWrite(gatt, characteristic, status)
            }
        })
        thread.execute {
            gatt = g
            app = appCallback
            uplink = up
            shadow.notifyConnection(address)
        }
    }

    /** Work for the controller's thread; once it is switched off nothing answers. */
    private fun post(work: () -> Unit) {
        if (!thread.isShutdown) thread.execute(work)
    }

    private fun linkLost(g: BluetoothGatt) {
        if (g != gatt) return
        gatt = null
        session = false
        notifying = false
        reassembly = newReassembly()
        node.reset(false)
    }

    /** One BLE frame from the app: the handshake, a close, or part of a BCP frame. */
    private fun received(data: ByteArray) {
        if (booting || data.isEmpty()) return
        when (data[0].toInt()) {
            BleMessageId.ConnectionRequest.id() -> {
                session = true
                notify(byteArrayOf(BleMessageId.ConnectionAccept.id().toByte(), 0))
            }
            BleMessageId.DisconnectNotification.id() -> session = false
            else -> if (session) {
                try {
                    reassembly.dataReceived(data)
                } catch (e: RuntimeException) {
                    // A frame out of order is dropped, as the link layer would.
                }
            }
        }
    }

    private fun newReassembly() = BleCommunication(BleAddress(address), node::receive)

    /** A BCP frame of the node, as BLE frames of 20 bytes at most on the uplink. */
    private fun sendFrame(frame: ByteArray) {
        val chunks = (frame.indices step 19).map { frame.copyOfRange(it, minOf(it + 19, frame.size)) }
        chunks.forEachIndexed { i, chunk ->
            val id = when {
                chunks.size == 1 -> BleMessageId.SingleFrame
                i == 0 -> BleMessageId.FirstFrame
                i == chunks.lastIndex -> BleMessageId.LastFrame
                i % 2 == 1 -> BleMessageId.EvenFrame
                else -> BleMessageId.OddFrame
            }
            notify(byteArrayOf(id.id().toByte()) + chunk)
        }
    }

    private fun notify(data: ByteArray) {
        val g = gatt ?: return
        val characteristic = uplink ?: return
        if (!notifying) return
        characteristic.value = data
        app?.onCharacteristicChanged(g, characteristic, data)
    }

    /** The RestartRsp is out; the controller is deaf while it boots, then accepts the client again. */
    private fun restart() {
        booting = true
        thread.schedule({
            booting = false
            reassembly = newReassembly()
            node.reset(true)
            if (session) notify(byteArrayOf(BleMessageId.ConnectionAccept.id().toByte(), 0))
        }, BOOT_TIME_MS, TimeUnit.MILLISECONDS)
    }
}
