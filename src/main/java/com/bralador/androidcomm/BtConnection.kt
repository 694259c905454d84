package com.bralador.androidcomm

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.util.Log
import com.bralador.javacomm.bcp.BcnfCmd
import com.bralador.javacomm.bcp.BcnfRequest
import com.bralador.javacomm.bcp.BcnfResponse
import com.bralador.javacomm.bcp.BcpAddress
import com.bralador.javacomm.bcp.BcpFrame
import com.bralador.javacomm.bcp.BcpMessage
import com.bralador.javacomm.bcp.Crc
import com.bralador.javacomm.bcp.FsrvMessage
import com.bralador.javacomm.bcp.msgs.AddressVerifyEvt
import com.bralador.javacomm.bcp.msgs.AdvertiseFileEvt
import com.bralador.javacomm.bcp.msgs.CloseReq
import com.bralador.javacomm.bcp.msgs.FsrvRsp
import com.bralador.javacomm.bcp.msgs.HeartbeatEvt
import com.bralador.javacomm.bcp.msgs.KvGetUint8Req
import com.bralador.javacomm.bcp.msgs.KvGetUint8Rsp
import com.bralador.javacomm.bcp.msgs.OpenReq
import com.bralador.javacomm.bcp.msgs.ReadBlockReq
import com.bralador.javacomm.bcp.msgs.ReadBlockRsp
import com.bralador.javacomm.bcp.msgs.RestartReq
import com.bralador.javacomm.bcp.msgs.RestartRsp
import com.bralador.javacomm.bcp.msgs.WriteBlockReq
import com.bralador.javacomm.bt.BleAddress
import com.bralador.javacomm.bt.BleCommunication
import com.bralador.javacomm.bt.BleMessageId
import com.bralador.javacomm.bt.BleServices
import com.bralador.javacomm.bt.exceptions.ThorBleException
import com.bralador.javacomm.bt.exceptions.ThorBleNotEnabledException
import com.bralador.javacomm.bt.exceptions.ThorDisconnectedError
import com.bralador.javacomm.bt.exceptions.ThorNotConnectedError
import com.bralador.javacomm.bt.exceptions.ThorTimeoutError
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * BLE client of one controller at a time. A BcpMessage goes out as BcpFrames, each frame as BLE
 * frames of at most 20 bytes written to the DLIB downlink by runBtSendActor; the uplink is
 * reassembled by BleCommunication and decoded back into BcpMessages. After the BLE handshake
 * ConnectAction looks up the controller's BCP address and hands the connection to onConnected.
 */
class BtConnection private constructor(private val context: Context) {

    companion object {
        /** Company id that controllers put in front of their manufacturer data. */
        val vendorId = 1084

        /** As timeout or destinationAddress of send: the message gets no reply (commands, events). */
        private const val NO_REPLY = -2L
        private const val DEFAULT_TIMEOUT = 10_000L
        /** KV key holding a controller's own BCP address; 0xff while it has none. */
        private const val ADDRESS_KEY = 11
        private const val ADDRESS_CHECK_TIMEOUT = 2000L
        /** Blob bytes per WriteBlockReq; BcpBlob's length is one byte. */
        private const val FILE_BLOCK_SIZE = 128
        private const val BLE_FRAME_PAYLOAD = 19
        /** Manufacturer data byte 2, bit 0: the controller waits for a manual connection. */
        private val MANUAL_CONNECTION_FLAG = byteArrayOf(0, 0, 1)
        private val CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        private var instance: BtConnection? = null

        fun newInstance(context: Context): BtConnection =
            BtConnection(context.applicationContext ?: context).also { instance = it }

        fun getInstance(): BtConnection? = instance
    }

    /** BCP address of the connected controller, set once ConnectAction has found it. */
    @Volatile
    var bcpAddress: BcpAddress? = null

    var btDevice: BluetoothDevice? = null
        private set

    /** Called with every AdvertiseFileEvt the controller sends. */
    var onAdvertisingIsRunning: ((AdvertiseFileEvt?) -> Unit)? = null

    var onDisconnectedFrame: (() -> Unit)? = null
        private set

    private var onAddressValidate: ((String?, String?, Int?) -> Unit)? = null
    private var onError: ((Exception) -> Unit)? = null

    @Volatile
    internal var sendDeferred: CompletableDeferred<Unit>? = null
    @Volatile
    internal var heartbeatCompletable: CompletableDeferred<BcpAddress>? = null
    /** The request of send and its reply. */
    @Volatile
    internal var sentMessage: Pair<BcpMessage, CompletableDeferred<BcpMessage>>? = null
    /** RestartRsp kept until the restarted controller is connected again (see ConnectAction). */
    @Volatile
    internal var restartRsp: BcpMessage? = null
    /** The request of sendBcpMessage, kept apart so that polling never replaces sentMessage. */
    @Volatile
    private var bcpRequest: Pair<BcpMessage, CompletableDeferred<BcpMessage>>? = null
    /** BCP node whose reply completes sentMessage; negative for any. */
    @Volatile
    private var replyFrom = -1L

    @Volatile
    private var gatt: BluetoothGatt? = null
    @Volatile
    private var bleCommunication: BleCommunication? = null
    private val frames = mutableListOf<BcpFrame>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    @OptIn(ObsoleteCoroutinesApi::class)
    private val sendActor = scope.runBtSendActor(this)
    /** The frames of one message go out together. */
    private val writeLock = Mutex()
    private val receiveActor = customActor<ByteArray> {
        for (data in channel) {
            try {
                bleCommunication?.dataReceived(data)
            } catch (e: ThorDisconnectedError) {
                sendConnectionError(e)
                closeConnection()
            } catch (e: Exception) {
                Log.e("BtConnection", "Dropped BLE frame", e)
            }
        }
    }

    private val mainHandler = Handler(context.mainLooper)
    private var advertiser: BluetoothLeAdvertiser? = null
    private var scanner: BluetoothLeScanner? = null
    private val advertisingCallback = BtAdvertisingCallback()
    private var scanCallback: ScanCallback? = null

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                sendConnectionError(ThorDisconnectedError("Connection lost"))
                closeConnection()
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            val uplink = g.getService(BleServices.DLIB_SERVICE_UUID)?.getCharacteristic(BleServices.DLIB_UPLINK_UUID)
            if (uplink == null) {
                sendConnectionError(ThorBleException("No DLIB service"))
                closeConnection()
                return
            }
            g.setCharacteristicNotification(uplink, true)
            val config = uplink.getDescriptor(CLIENT_CONFIG_UUID)
            if (config == null) {
                startHandshake(g)
            } else {
                config.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                g.writeDescriptor(config)
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            startHandshake(g)
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                sendDeferred?.complete(Unit)
            } else {
                sendDeferred?.completeExceptionally(ThorBleException("Write failed: $status"))
            }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            if (characteristic.uuid == BleServices.DLIB_UPLINK_UUID) {
                receiveActor.offer(characteristic.value.copyOf())
            }
        }
    }

    fun connect(context: Context, address: String, onError: (Exception) -> Unit, onConnected: (BtConnection) -> Unit) {
        closeConnection()
        this.onError = onError
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) {
            sendConnectionError(ThorBleNotEnabledException())
            return
        }
        val device = adapter.getRemoteDevice(address.uppercase()) // a profile read from a BML holds it in lower case
        btDevice = device
        bcpAddress = null
        synchronized(frames) { frames.clear() }
        bleCommunication = BleCommunication(BleAddress(address), ::onBleMessage, ConnectAction(this, onConnected))
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
    }

    /**
     * Advertises and scans until a controller shows that it waits for a manual connection, then
     * calls onConnecting on the main thread and connects to it.
     */
    fun connectManually(context: Context, onConnecting: () -> Unit, onError: (Exception) -> Unit, onConnected: (BtConnection) -> Unit) {
        closeConnection()
        cancelAdvertising()
        this.onError = onError
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) {
            sendConnectionError(ThorBleNotEnabledException())
            return
        }
        advertiser = adapter.bluetoothLeAdvertiser?.also {
            it.startAdvertising(
                AdvertiseSettings.Builder().setConnectable(false).build(),
                AdvertiseData.Builder().addManufacturerData(vendorId, ByteArray(0)).build(),
                advertisingCallback
            )
        }
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // The scan filter passes only controllers that wait for a manual connection.
                val found = ThorScanResult(result, BleAddress(result.device.address))
                if (found.manufacturerSpecificData == null || scanCallback !== this) return
                cancelAdvertising()
                mainHandler.post(onConnecting)
                connect(context, result.device.address, onError, onConnected)
            }
        }
        scanCallback = callback
        scanner = adapter.bluetoothLeScanner?.also {
            it.startScan(
                listOf(ScanFilter.Builder().setManufacturerData(vendorId, MANUAL_CONNECTION_FLAG, MANUAL_CONNECTION_FLAG).build()),
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(),
                callback
            )
        }
    }

    fun cancelAdvertising() {
        advertiser?.stopAdvertising(advertisingCallback)
        advertiser = null
        scanCallback?.let { scanner?.stopScan(it) }
        scanCallback = null
        scanner = null
    }

    /** Sends the BLE close frame; once it is written the connection is closed (runBtSendActor). */
    fun disconnect() {
        val g = gatt ?: return closeConnection()
        scope.launch {
            writeLock.withLock { sendActor.send(g to byteArrayOf(BleMessageId.DisconnectNotification.id().toByte(), 0)) }
        }
    }

    fun closeConnection() {
        val g = gatt
        gatt = null
        bleCommunication = null
        onError = null
        heartbeatCompletable?.cancel()
        heartbeatCompletable = null
        restartRsp = null
        cancelRequest("Connection closed", ThorDisconnectedError("Connection closed"))
        receiveActor.cancelChildren()
        if (g != null) {
            g.disconnect()
            g.close()
        }
    }

    fun close() {
        closeConnection()
        cancelAdvertising()
        receiveActor.cancel()
        scope.cancel()
        if (instance === this) instance = null
    }

    @JvmName("assignBcpAddress")
    fun setBcpAddress(address: BcpAddress) {
        bcpAddress = address
    }

    fun setOnAddressValidate(cb: (productCode: String?, productionCode: String?, cp: Int?) -> Unit) {
        onAddressValidate = cb
    }

    fun setOnDisconnectedFrame(cb: (() -> Unit)?) {
        onDisconnectedFrame = cb
    }

    /**
     * Sends msg and returns its reply; an error reply throws BcpException, no reply within timeout
     * ThorTimeoutError. With timeout or destinationAddress NO_REPLY (-2) nothing is awaited and
     * null is returned; otherwise destinationAddress names the node whose reply counts (-1: the
     * one msg goes to). An OpenReq transfers a whole file: mode 1 writes data (File, ByteBuffer or
     * ByteArray) to the controller, mode 0 reads the controller's file into data (a File);
     * onProgress gets the bytes done and the total, null while it is unknown.
     */
    suspend fun send(
        msg: BcpMessage,
        data: Any? = null,
        timeout: Long = DEFAULT_TIMEOUT,
        destinationAddress: Long = -1L,
        onProgress: ((Double, Double?) -> Unit)? = null
    ): BcpMessage? {
        if (timeout == NO_REPLY || destinationAddress == NO_REPLY) {
            write(msg)
            return null
        }
        val from = if (destinationAddress >= 0) destinationAddress else msg.address()?.let { it.address.toLong() and 0x7F } ?: -1L
        if (msg !is OpenReq) return request(msg, timeout, from, false)
        request(msg, timeout, from, false)
        var seq = msg.seqId()
        if (msg.mode().toInt() == FsrvMessage.WRITE) {
            val bytes = when (data) {
                is File -> data.readBytes()
                is ByteBuffer -> data.duplicate().let { ByteArray(it.remaining()).apply { it.get(this) } }
                is ByteArray -> data
                else -> throw IllegalArgumentException("Nothing to upload")
            }
            for (offset in bytes.indices step FILE_BLOCK_SIZE) {
                val end = minOf(offset + FILE_BLOCK_SIZE, bytes.size)
                request(WriteBlockReq(msg.address(), ++seq, bytes.copyOfRange(offset, end)), timeout, from, false)
                onProgress?.invoke(end.toDouble(), bytes.size.toDouble())
            }
            return request(CloseReq(msg.address(), ++seq, Crc.calculateCrc(bytes)), timeout, from, false)
        }
        val out = ByteArrayOutputStream()
        while (true) {
            val block = (request(ReadBlockReq(msg.address(), ++seq), timeout, from, false) as ReadBlockRsp).data().blob()
            if (block.size <= 1) break
            out.write(block, 1, block.size - 1)
            onProgress?.invoke(out.size().toDouble(), null)
        }
        val bytes = out.toByteArray()
        val closeRsp = request(CloseReq(msg.address(), ++seq, Crc.calculateCrc(bytes)), timeout, from, false)
        (data as? File)?.writeBytes(bytes)
        return closeRsp
    }

    /** Like send, but an error reply is returned instead of thrown, and no reply gives null. */
    suspend fun sendAndWaitEvenIfError(msg: BcpMessage, timeout: Long): BcpMessage? = try {
        request(msg, timeout, msg.address()?.let { it.address.toLong() and 0x7F } ?: -1L, true)
    } catch (e: ThorTimeoutError) {
        null
    }

    /**
     * Request apart from send (ConnectAction's address polling); a reply from any node counts. No
     * reply within timeout throws ThorTimeoutError; a request dropped with the connection gives null.
     */
    suspend fun sendBcpMessage(msg: BcpMessage, timeout: Long): BcpMessage? {
        val reply = CompletableDeferred<BcpMessage>()
        bcpRequest = msg to reply
        return try {
            write(msg)
            withTimeoutOrNull(timeout) {
                try {
                    reply.await()
                } catch (e: CancellationException) {
                    ensureActive()
                    null
                }
            } ?: if (reply.isCancelled) null else throw ThorTimeoutError()
        } catch (e: ThorNotConnectedError) {
            null
        } finally {
            if (bcpRequest?.second === reply) bcpRequest = null
        }
    }

    private suspend fun request(msg: BcpMessage, timeout: Long, from: Long, evenIfError: Boolean): BcpMessage {
        val reply = CompletableDeferred<BcpMessage>()
        replyFrom = if (from == 0L) -1L else from
        sentMessage = msg to reply
        try {
            write(msg)
            return awaitReply(reply, timeout, evenIfError)
        } finally {
            if (sentMessage?.second === reply) sentMessage = null
        }
    }

    /** A request cancelled by cancelRequest throws the cause it was cancelled with. */
    private suspend fun awaitReply(reply: CompletableDeferred<BcpMessage>, timeout: Long, evenIfError: Boolean): BcpMessage =
        withTimeoutOrNull(timeout) {
            try {
                if (evenIfError) reply.await() else reply.awaitBcpResponse()
            } catch (e: CancellationException) {
                ensureActive()
                throw e.cause ?: e
            }
        } ?: throw ThorTimeoutError()

    private suspend fun write(msg: BcpMessage) {
        val g = gatt ?: throw ThorNotConnectedError("Not connected")
        writeLock.withLock {
            for (frame in msg.encodeFrames()) {
                val bytes = frame.asBytes().let { ByteArray(it.remaining()).apply { it.get(this) } }
                for (bleFrame in bleFrames(bytes)) sendActor.send(g to bleFrame)
            }
        }
    }

    /** SingleFrame, or FirstFrame, EvenFrame, OddFrame, ... and LastFrame, as BleCommunication reads them. */
    private fun bleFrames(data: ByteArray): List<ByteArray> {
        val chunks = (data.indices step BLE_FRAME_PAYLOAD).map { data.copyOfRange(it, minOf(it + BLE_FRAME_PAYLOAD, data.size)) }
        return chunks.mapIndexed { i, chunk ->
            val id = when {
                chunks.size == 1 -> BleMessageId.SingleFrame
                i == 0 -> BleMessageId.FirstFrame
                i == chunks.lastIndex -> BleMessageId.LastFrame
                i % 2 == 1 -> BleMessageId.EvenFrame
                else -> BleMessageId.OddFrame
            }
            byteArrayOf(id.id().toByte()) + chunk
        }
    }

    private fun startHandshake(g: BluetoothGatt) {
        bleCommunication?.handshakeState = BleCommunication.HandshakeState.AwaitingResp
        scope.launch {
            writeLock.withLock { sendActor.send(g to byteArrayOf(BleMessageId.ConnectionRequest.id().toByte(), 0)) }
        }
    }

    /** One BCP frame from BleCommunication; a complete message goes on to dispatch. */
    private fun onBleMessage(data: ByteArray) {
        val message = synchronized(frames) {
            frames.add(BcpFrame(data))
            val complete = try {
                BcpFrame.complete(frames)
            } catch (e: RuntimeException) {
                frames.clear()
                throw e
            }
            if (!complete) return
            try {
                BcpMessage.decode(frames)
            } finally {
                frames.clear()
            }
        }
        dispatch(message)
    }

    private fun dispatch(message: BcpMessage) {
        Log.d("BtConnection", "Received $message")
        when (message) {
            is AdvertiseFileEvt -> onAdvertisingIsRunning?.invoke(message)
            is AddressVerifyEvt -> onAddressValidate?.invoke(
                message.productCode(),
                message.productionCode(),
                message.address().path?.firstOrNull()?.conPointId()?.toInt()
            )
            is HeartbeatEvt -> heartbeatCompletable?.complete(message.address())
            else -> {
                val polled = bcpRequest
                if (polled != null && message.answers(polled.first)) {
                    polled.second.complete(message)
                    return
                }
                val sent = sentMessage ?: return
                if (!message.answers(sent.first) || (replyFrom >= 0 && (message.address().address.toLong() and 0x7F) != replyFrom)) return
                if (message is RestartRsp && sent.first is RestartReq) {
                    // ConnectAction completes the request once the restarted controller answers again.
                    restartRsp = message
                } else {
                    sent.second.complete(message)
                }
            }
        }
    }

    private fun BcpMessage.answers(request: BcpMessage): Boolean = when {
        this is BcnfResponse && request is BcnfRequest ->
            cmd() == BcnfCmd.getRsp(request.cmd()) && seqId() == request.seqId() and 0xFF
        this is FsrvRsp && request is FsrvMessage ->
            cmd() == request.cmd().getRsp(request.cmd()) && seqId() == request.seqId() and 0xFF
        else -> false
    }

    /** Asks the node at address for the address of the controller it belongs to. */
    internal suspend fun isAddressBelongsToConnectedDevice(address: BcpAddress): Boolean {
        val reply = sendBcpMessage(KvGetUint8Req(BcpAddress(address.address), 0, ADDRESS_KEY, 0), ADDRESS_CHECK_TIMEOUT)
            ?: throw ThorDisconnectedError("Connection closed")
        return (reply as? KvGetUint8Rsp)?.value() == address.address.toInt() and 0xFF
    }

    /** Fails the requests in flight; their callers throw cause. */
    internal fun cancelRequest(message: String?, cause: Exception) {
        sentMessage?.second?.cancel(CancellationException(message, cause))
        bcpRequest?.second?.cancel(CancellationException(message, cause))
    }

    internal fun isTimeoutException(e: Exception): Boolean =
        e is ThorTimeoutError || e.cause is ThorTimeoutError || e is TimeoutCancellationException

    /** Drops partly received messages and the requests in flight. */
    internal fun clearStack() {
        synchronized(frames) { frames.clear() }
        cancelRequest("Cleared", ThorTimeoutError())
        restartRsp = null
    }

    /** Hands e to the onError of the current connect, on the main thread. */
    internal fun sendConnectionError(e: Exception) {
        // A cancellation comes from closing the connection, which is no error.
        if (e is CancellationException) return
        val callback = onError ?: return
        mainHandler.post { callback(e) }
    }
}
