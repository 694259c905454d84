// Stand-in for another phone running the app, the peer of a farm profile's sync over classic
// Bluetooth (RFCOMM), reached through Robolectric's Bluetooth shadows. It either shows up in the
// app's discovery and takes the app's connection, or connects to the app while the app listens.
// Over the link it sends the profile JSON of the file its settings name and keeps what the app
// sends in a file, both framed as the app frames them: the message, then the terminator "@##".
// A plain stand-in written from the app's side of the link, not a copy of the app.
package com.bralador.stub.phone

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter

/**
 * switchOn makes the phone reachable, switchOff takes it away. In the role "listen" it waits: it
 * shows up when the app scans and takes the app's connection. In the role "connect" it connects
 * to the app as soon as the app listens, which it learns through [ShadowListeningAdapter].
 * Each link does one exchange and then ends, as the phone's side closing the link.
 */
class StandInPhone(
    /** The profile JSON it sends; without one it has nothing to send and only acknowledges. */
    private val profileFile: File? = System.getProperty(PROFILE_PROPERTY)?.let(::File),
    /** Where the message received from the app is written. */
    private val receivedFile: File = File(System.getProperty(RECEIVED_PROPERTY, DEFAULT_RECEIVED)),
    private val connects: Boolean = System.getProperty(ROLE_PROPERTY, "listen") == "connect",
    val name: String = System.getProperty(NAME_PROPERTY, DEFAULT_NAME),
) {

    companion object {
        const val PROFILE_PROPERTY = "phone.profile"
        const val RECEIVED_PROPERTY = "phone.received"
        const val DEFAULT_RECEIVED = "target/phone-received.json"
        /** "listen" (the default) or "connect". */
        const val ROLE_PROPERTY = "phone.role"
        const val NAME_PROPERTY = "phone.name"
        const val DEFAULT_NAME = "Stand-in phone"
        /** Bluetooth address of the phone, a locally administered one. */
        const val ADDRESS = "02:00:00:00:00:0F"
        /** Marks the end of a message. */
        private const val TERMINATOR = "@##"
        /** The sync service of the app, which this phone runs too. */
        private val SERVICE_UUID = UUID(0xabcdef, 0xfedcba)
        private const val POLL_MS = 50L

        @Volatile
        private var switchedOn: StandInPhone? = null

        /** From the adapter's shadow: the app listens on [server] for [uuid]. */
        internal fun appListens(server: BluetoothServerSocket, uuid: UUID) {
            val phone = switchedOn ?: return
            if (phone.connects && uuid == SERVICE_UUID) {
                phone.start("connecting") { phone.exchange(shadowOf(server).deviceConnected(phone.device)) }
            }
        }
    }

    private val watcher = Executors.newSingleThreadScheduledExecutor { Thread(it, "stand-in phone").apply { isDaemon = true } }
    private val threads: MutableList<Thread> = Collections.synchronizedList(mutableListOf())
    private lateinit var device: BluetoothDevice
    private var wasDiscovering = false
    /** The socket the app's connection comes on, once the phone has been found. */
    private var awaited: BluetoothSocket? = null

    fun switchOn() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
        shadowOf(device).setName(name)
        switchedOn = this
        if (!connects) watcher.scheduleWithFixedDelay(::watch, 0, POLL_MS, TimeUnit.MILLISECONDS)
    }

    fun switchOff() {
        if (switchedOn === this) switchedOn = null
        watcher.shutdownNow()
        threads.toList().forEach(Thread::interrupt)
    }

    /** Role "listen": answers the app's discovery, then waits for its connection. */
    private fun watch() {
        val discovering = BluetoothAdapter.getDefaultAdapter().isDiscovering
        if (discovering && !wasDiscovering) {
            // Robolectric hands one socket to every createRfcommSocketToServiceRecord, so the
            // app's connection to this phone comes on this very socket.
            awaited = device.createRfcommSocketToServiceRecord(SERVICE_UUID)
            val found = Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name)
            Handler(Looper.getMainLooper()).post { RuntimeEnvironment.getApplication().sendBroadcast(found) }
        }
        wasDiscovering = discovering
        val socket = awaited
        if (socket != null && socket.isConnected) {
            awaited = null
            start("accepted") { exchange(socket) }
        }
    }

    private fun start(what: String, work: () -> Unit) {
        threads += thread(isDaemon = true, name = "stand-in phone, $what") {
            try {
                work()
            } catch (e: IOException) {
                // The link is gone (or the phone switched off): the exchange ends there.
            } catch (e: InterruptedException) {
            } finally {
                threads -= Thread.currentThread()
            }
        }
    }

    /**
     * One exchange, as the app makes it: a side with a message sends it at once; a side without
     * one waits for the other's message and then sends the bare terminator.
     */
    private fun exchange(socket: BluetoothSocket) {
        val link = shadowOf(socket)
        val toApp = link.inputStreamFeeder
        val fromApp = link.outputStreamSink
        val profile = profileFile?.readText()
        if (profile != null) {
            // Sent from a thread of its own so that the app's message is read meanwhile: the
            // shadow's pipes hold 1 KB, and both sides may be sending at once.
            start("sending") { toApp.write((profile + TERMINATOR).toByteArray(Charsets.UTF_8)) }
        }
        val received = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (!String(received.toByteArray(), Charsets.UTF_8).contains(TERMINATOR)) {
            val n = fromApp.read(buffer)
            if (n < 0) return
            received.write(buffer, 0, n)
        }
        receivedFile.absoluteFile.parentFile?.mkdirs()
        receivedFile.writeText(String(received.toByteArray(), Charsets.UTF_8).substringBefore(TERMINATOR))
        if (profile == null) toApp.write(TERMINATOR.toByteArray(Charsets.UTF_8))
    }
}

/**
 * The adapter's shadow with one addition: when the app listens for a connection, a switched-on
 * stand-in phone hears of it. A host names it among Robolectric's shadows for the role "connect"
 * (@Config(shadows = [ShadowListeningAdapter::class]), or shadows= in robolectric.properties).
 */
@Implements(BluetoothAdapter::class)
class ShadowListeningAdapter : ShadowBluetoothAdapter() {

    @Implementation
    override fun listenUsingRfcommWithServiceRecord(name: String?, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { StandInPhone.appListens(it, uuid) }
}
