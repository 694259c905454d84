// Stand-in for a milking controller (a device), its BCP side: the node's key/value store, the files
// it keeps and its BCP address, answering the requests that reach it. StandInController carries
// its frames over BLE. A plain stand-in written from the app's requests, not the controller's firmware.
package com.bralador.stub.controller

import com.bralador.javacomm.bcp.BcnfCmd
import com.bralador.javacomm.bcp.BcpBlob
import com.bralador.javacomm.bcp.BcpString
import com.bralador.javacomm.bcp.Crc
import com.bralador.javacomm.bcp.FsrvCmd
import com.bralador.javacomm.bcp.FsrvError
import com.bralador.javacomm.bcp.KvErrorCode
import com.bralador.javacomm.bcp.ModuleId
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Properties

/**
 * Takes downstream BCP frames (receive) and hands its upstream frames to output. Not thread safe:
 * StandInController calls it from its one thread.
 */
class ControllerNode(
    private val settings: Properties,
    private val output: (ByteArray) -> Unit,
    private val onRestart: () -> Unit
) {
    private companion object {
        const val ADDRESS_KEY = 11
        const val PRODUCT_CODE_KEY = 1
        const val PRODUCTION_CODE_KEY = 3
        /** File id of the file the controller advertises. */
        const val ADVERTISED_FILE_KEY = 0x8002
        const val STARTUP_COUNTER_KEY = 0x8005
        const val FRAME_SIZE = 67
        const val READ_BLOCK_SIZE = 128
        const val DOWNSTREAM_ID = 0x1F000000
        const val UPSTREAM_UNICAST_ID = 0x1F000080
    }

    private val kv = HashMap<Pair<Int, Int>, String>()
    private val files = HashMap<String, ByteArray>()
    private val incoming = ByteArrayOutputStream()
    private var incomingType = -1
    private var openName: String? = null
    private var openMode = -1
    private var openData = ByteArrayOutputStream()
    private var readPosition = 0
    private var lastSeq = 0

    init {
        fun put(key: Int, idx: Int, name: String) = settings.getProperty(name)?.let { kv[key to idx] = it.trim() }
        put(ADDRESS_KEY, 0, "address")
        put(PRODUCT_CODE_KEY, 0, "productCode")
        put(2, 0, "productVersion")
        put(PRODUCTION_CODE_KEY, 0, "productionCode")
        put(8, 1, "softwareProductCode")
        put(9, 1, "softwareVersion")
        for (name in settings.stringPropertyNames().filter { it.startsWith("kv.") }) {
            val (key, idx) = name.removePrefix("kv.").split(".").map { Integer.decode(it) }
            put(key, idx, name)
        }
        // Files it already holds: file.<name>=<path> (relative to the working directory)
        for (name in settings.stringPropertyNames().filter { it.startsWith("file.") }) {
            files[name.removePrefix("file.")] = File(settings.getProperty(name).trim()).readBytes()
        }
    }

    /** The content of a file it holds, or null. */
    fun file(name: String): ByteArray? = files[slot(name)]

    /** A slot's name (advertisedFile.<id>=<name>) stands for its file id: one file for both. */
    private fun slot(name: String): String = settings.stringPropertyNames()
        .firstOrNull { it.startsWith("advertisedFile.") && settings.getProperty(it).trim() == name }?.removePrefix("advertisedFile.") ?: name

    /** The value it holds under key and index (as text), or null. */
    fun value(key: Int, idx: Int): String? = kv[key to idx]

    /** What it holds: its values as key.index=value, and its files' names and sizes. */
    fun describe(): String = kv.keys.sortedWith(compareBy({ it.first }, { it.second })).joinToString(" ") { "${it.first}.${it.second}=${kv[it]}" } +
        "\nfiles: " + files.entries.sortedBy { it.key }.joinToString { "${it.key} (${it.value.size} bytes)" }

    val address: Int get() = kv[ADDRESS_KEY to 0]?.toIntOrNull() ?: 0xFF

    /** Name of the file the controller advertises, if any (file id in key 0x8002, name from the settings). */
    val advertisedFile: String? get() = kv[ADVERTISED_FILE_KEY to 0]?.let { settings.getProperty("advertisedFile.$it") }

    /** After a restart or a lost link: partial messages and the open file are gone. */
    fun reset(restarted: Boolean) {
        incoming.reset()
        incomingType = -1
        openName = null
        if (restarted) kv[STARTUP_COUNTER_KEY to 0] = ((kv[STARTUP_COUNTER_KEY to 0]?.toLongOrNull() ?: 0) + 1).toString()
    }

    fun advertiseFile() {
        advertisedFile?.let { send(null, ModuleId.FSRV, byteArrayOf(FsrvCmd.ADVERTISE_FILE_EVT.cmd()) + BcpString(it).bcpStr()) }
    }

    /** One BCP frame: little-endian id with the address in its low 7 bits, frame/message type, payload. */
    fun receive(frame: ByteArray) {
        val bb = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN)
        val id = bb.int
        val type = bb.get().toInt()
        val frameType = (type shr 5) and 7
        if (frameType == 0 || frameType == 1) {
            incoming.reset()
            val to = id and 0x7F
            // Only downstream frames for this node or for all nodes.
            incomingType = if ((id and 0x1FFFFF80) == DOWNSTREAM_ID && (to == 0 || to == address)) type and 0x1F else -1
        }
        if (incomingType < 0) return
        incoming.write(frame, 5, frame.size - 5)
        if (frameType == 0 || frameType == 4) {
            val content = ByteBuffer.wrap(incoming.toByteArray())
            val path = if (incomingType == 1) tunnelPath(content) else null
            incomingType = -1
            val message = ByteArray(content.remaining()).also { content.get(it) }
            if (message.size < 6) return
            val length = (message[0].toInt() and 0xFF) or ((message[1].toInt() and 0xFF) shl 8)
            if (length < 6 || length > message.size) return
            val crc = ((message[length - 2].toInt() and 0xFF) shl 8) or (message[length - 1].toInt() and 0xFF)
            // A corrupt message is dropped, as the bus would.
            if (Crc.calculateCrc(message.copyOfRange(0, length - 2)) != crc) return
            val body = ByteBuffer.wrap(message, 3, length - 5).order(ByteOrder.LITTLE_ENDIAN)
            when (message[2].toInt()) {
                ModuleId.BCNF.value().toInt() -> bcnf(path, body)
                ModuleId.FSRV.value().toInt() -> fsrv(path, body)
            }
        }
    }

    /** Message type byte, then 2-byte path components up to the one marked last. */
    private fun tunnelPath(content: ByteBuffer): ByteArray {
        content.get()
        val path = ByteArrayOutputStream()
        do {
            val component = byteArrayOf(content.get(), content.get())
            path.write(component)
        } while (component[1].toInt() and 0x80 == 0)
        return path.toByteArray()
    }

    private fun bcnf(path: ByteArray?, body: ByteBuffer) {
        val cmd = try {
            BcnfCmd.from(body.get())
        } catch (e: IllegalArgumentException) {
            return
        }
        when {
            cmd == BcnfCmd.RESTART_REQ -> {
                send(path, ModuleId.BCNF, byteArrayOf(BcnfCmd.RESTART_RSP.cmd(), body.get(), KvErrorCode.NONE.value()))
                onRestart()
            }
            cmd == BcnfCmd.ADDRESS_SET_CMD -> {
                val productCode = BcpString(body).javaStr()
                val productionCode = BcpString(body).javaStr()
                val newAddress = body.get().toInt() and 0xFF
                if (productCode == kv[PRODUCT_CODE_KEY to 0] && productionCode == kv[PRODUCTION_CODE_KEY to 0]) {
                    kv[ADDRESS_KEY to 0] = newAddress.toString()
                }
            }
            // Through a connection point (a CCM's LIN bus): each device on it from the settings,
            // connectionPoint.<cp>.<address>=<product code> <production code> <version>, reports itself.
            cmd == BcnfCmd.ADDRESS_VERIFY_CMD && path != null -> {
                val cp = path[0].toInt() and 0x0F
                for (name in settings.stringPropertyNames().filter { it.startsWith("connectionPoint.$cp.") }.sorted()) {
                    val (productCode, productionCode, version) = settings.getProperty(name).trim().split(Regex("\\s+"))
                    val at = name.substringAfterLast('.').toInt()
                    send(
                        byteArrayOf(cp.toByte(), (at or 0x80).toByte()), ModuleId.BCNF, byteArrayOf(BcnfCmd.ADDRESS_VERIFY_EVT.cmd()) +
                            BcpString(productCode).bcpStr() + BcpString(productionCode).bcpStr() + byteArrayOf(at.toByte(), version.toInt().toByte())
                    )
                }
            }
            cmd == BcnfCmd.ADDRESS_VERIFY_CMD -> {
                val version = kv[9 to 1]?.substringBefore('.')?.toIntOrNull() ?: 0
                send(
                    path, ModuleId.BCNF, byteArrayOf(BcnfCmd.ADDRESS_VERIFY_EVT.cmd()) +
                        BcpString(kv[PRODUCT_CODE_KEY to 0] ?: "").bcpStr() +
                        BcpString(kv[PRODUCTION_CODE_KEY to 0] ?: "").bcpStr() +
                        byteArrayOf(address.toByte(), version.toByte())
                )
            }
            (cmd.cmd().toInt() and 0xF0) == 0x30 || (cmd.cmd().toInt() and 0xF0) == 0x20 -> keyValue(path, cmd, body)
        }
    }

    /** KV get (0x3_) and set (0x2_); the low nibble names the type: 0-2 uint8/16/32, 8-A int8/16/32, F string. */
    private fun keyValue(path: ByteArray?, cmd: BcnfCmd, body: ByteBuffer) {
        val seq = body.get()
        val key = body.short.toInt() and 0xFFFF
        val idx = body.get().toInt() and 0xFF
        val type = cmd.cmd().toInt() and 0x0F
        val width = when (type) {
            0, 8 -> 1
            1, 9 -> 2
            2, 0xA -> 4
            0xF -> 0
            else -> return
        }
        val rsp = byteArrayOf(BcnfCmd.getRsp(cmd).cmd(), seq)
        if ((cmd.cmd().toInt() and 0xF0) == 0x20) {
            kv[key to idx] = if (width == 0) BcpString(body).javaStr() else readNumber(body, width, type >= 8).toString()
            return send(path, ModuleId.BCNF, rsp + KvErrorCode.NONE.value())
        }
        val stored = kv[key to idx]
        val number = stored?.let { if (width == 0) 0L else it.toLongOrNull() }
        val error = when {
            stored == null -> KvErrorCode.GET_KEY_NOT_EXISTING
            number == null -> KvErrorCode.KEY_TYPE_MISMATCH
            else -> KvErrorCode.NONE
        }
        // An error reply still carries a value of the type, as the app's decoders read one.
        val value = if (width == 0) {
            BcpString(if (error == KvErrorCode.NONE) stored else "").bcpStr()
        } else {
            ByteArray(width) { (((number ?: 0L) shr (8 * it)) and 0xFF).toByte() }
        }
        send(path, ModuleId.BCNF, rsp + error.value() + value)
    }

    private fun readNumber(body: ByteBuffer, width: Int, signed: Boolean): Long {
        var value = 0L
        for (i in 0 until width) value = value or ((body.get().toLong() and 0xFF) shl (8 * i))
        val bits = 8 * width
        return if (signed && value and (1L shl (bits - 1)) != 0L) value - (1L shl bits) else value
    }

    /** The file service: one file open at a time, each request numbered one after the last. */
    private fun fsrv(path: ByteArray?, body: ByteBuffer) {
        val cmd = try {
            FsrvCmd.from(body.get())
        } catch (e: IllegalArgumentException) {
            return
        }
        if (cmd == FsrvCmd.STOP_ADVERTISE_FILE_CMD) {
            if (BcpString(body).javaStr() == advertisedFile) kv.remove(ADVERTISED_FILE_KEY to 0)
            return
        }
        val seq = body.get().toInt() and 0xFF
        val rsp = byteArrayOf(cmd.getRsp(cmd).cmd(), seq.toByte())
        val name = openName
        val error = when {
            cmd == FsrvCmd.OPEN_REQ -> open(body)
            cmd != FsrvCmd.WRITE_BLOCK_REQ && cmd != FsrvCmd.READ_BLOCK_REQ && cmd != FsrvCmd.CLOSE_REQ -> FsrvError.NOT_SUPPORTED
            name == null -> FsrvError.NO_FILE_OPENED
            seq != (lastSeq + 1) and 0xFF -> FsrvError.INVALID_SEQUENCE
            cmd == FsrvCmd.WRITE_BLOCK_REQ && openMode != 1 -> FsrvError.WRITE_MODE_NOT_ACTIVE
            cmd == FsrvCmd.READ_BLOCK_REQ && openMode != 0 -> FsrvError.READ_MODE_NOT_ACTIVE
            cmd == FsrvCmd.WRITE_BLOCK_REQ -> {
                openData.write(BcpBlob(body).blob().let { it.copyOfRange(1, it.size) })
                FsrvError.NONE
            }
            cmd == FsrvCmd.READ_BLOCK_REQ -> {
                val file = files.getValue(name)
                val end = minOf(readPosition + READ_BLOCK_SIZE, file.size)
                val block = BcpBlob(file.copyOfRange(readPosition, end)).blob()
                readPosition = end
                lastSeq = seq
                return send(path, ModuleId.FSRV, rsp + FsrvError.NONE.value() + block)
            }
            else -> close(name, body.order(ByteOrder.BIG_ENDIAN).short.toInt() and 0xFFFF)
        }
        if (error == FsrvError.NONE) lastSeq = seq
        send(path, ModuleId.FSRV, rsp + error.value())
    }

    private fun open(body: ByteBuffer): FsrvError {
        val mode = body.get().toInt()
        val name = slot(BcpString(body).javaStr())
        if (mode == 0 && name !in files) return FsrvError.OPEN_READ_FILE_NOT_FOUND
        if (mode != 0 && mode != 1) return FsrvError.OPEN_MODE_NOT_SUPPORTED
        openName = name
        openMode = mode
        openData = ByteArrayOutputStream()
        readPosition = 0
        return FsrvError.NONE
    }

    /** The CRC in CloseReq covers the whole file; a written file is kept only when it matches. */
    private fun close(name: String, crc: Int): FsrvError {
        openName = null
        val content = if (openMode == 1) openData.toByteArray() else files.getValue(name)
        if (Crc.calculateCrc(content) != crc) {
            return if (openMode == 1) FsrvError.WRITE_CORRUPTED else FsrvError.READ_CORRUPTED
        }
        if (openMode == 1) files[name] = content
        return FsrvError.NONE
    }

    /** Length, module id, body and big-endian CRC16, cut into upstream frames of 67 bytes. */
    private fun send(path: ByteArray?, module: ModuleId, body: ByteArray) {
        val length = body.size + 5
        val message = byteArrayOf(length.toByte(), (length shr 8).toByte(), module.value()) + body
        val crc = Crc.calculateCrc(message)
        val content = (if (path != null) byteArrayOf(0) + path else ByteArray(0)) + message +
            byteArrayOf((crc shr 8).toByte(), crc.toByte())
        val messageType = if (path != null) 1 else 0
        val chunks = (content.indices step FRAME_SIZE).map { content.copyOfRange(it, minOf(it + FRAME_SIZE, content.size)) }
        chunks.forEachIndexed { i, chunk ->
            val frameType = when {
                chunks.size == 1 -> 0
                i == 0 -> 1
                i == chunks.lastIndex -> 4
                i % 2 == 1 -> 2
                else -> 3
            }
            val frame = ByteBuffer.allocate(5 + chunk.size).order(ByteOrder.LITTLE_ENDIAN)
            frame.putInt(UPSTREAM_UNICAST_ID or (address and 0x7F))
            frame.put(((frameType shl 5) or messageType).toByte())
            frame.put(chunk)
            output(frame.array())
        }
    }
}
