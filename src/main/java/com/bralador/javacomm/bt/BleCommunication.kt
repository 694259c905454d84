/*
 * Reassembles framed BLE data into complete messages and also handles connection accept and reject
 * frames. In each incoming frame, byte 0 is a BleMessageId and the rest is payload. Payload is
 * appended to a 256-byte buffer only after the id has been checked against the previous frame id.
 * A SingleFrame or LastFrame ends the message: the gathered bytes are copied to onReceived and the
 * buffer is cleared.
 */
package com.bralador.javacomm.bt

import com.bralador.javacomm.bt.BleMessageId.*
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import com.bralador.javacomm.bt.exceptions.ThorDisconnectedError

import java.nio.ByteBuffer

class BleCommunication(
    private val bleAddress: BleAddress,
    val onReceived: (ByteArray) -> Unit,
    private var onConnected: (() -> Unit)? = null
) {
    enum class HandshakeState {
        ShouldSendReq,
        AwaitingResp
    }

    /**
     * Starting at SingleFrame means the first data frame must be a SingleFrame or a FirstFrame.
     */
    private var lastMessageId: BleMessageId = SingleFrame
    private var buf: ByteBuffer = ByteBuffer.allocate(256)
    var handshakeState = HandshakeState.ShouldSendReq

    fun dataReceived(data: ByteArray) {
        if (data.isEmpty()) {
            throw ThorConfigRuntimeException("Empty BLE message!")
        }
        val id = BleMessageId.fromByte(data[0])
        var clearError: Boolean = false
        // The sequence is checked before the buffer is touched, so a rejected frame leaves the
        // buffer and lastMessageId unchanged.
        checkSequence(id)
        when (id) {
            SingleFrame, LastFrame -> {
                clearError = true
                // The capacity check uses size minus one because byte 0 is the id, not payload.
                ensureCapacity(data.size - 1)
                buf.put(data, 1, data.size - 1)
                lastMessageId = id
            }
            FirstFrame, EvenFrame, OddFrame -> {
                ensureCapacity(data.size - 1)
                buf.put(data, 1, data.size - 1)
                lastMessageId = id
            }
            ConnectionReject -> {
                throw ThorDisconnectedError("Connection rejected")
            }
            ConnectionAccept -> {
                if (handshakeState == HandshakeState.AwaitingResp) {
                    println("Connection accepted: $bleAddress")
                } else {
                    println("Erroneous connection accept")
                }
                // onConnected runs on every accept, whatever the handshake state.
                onConnected?.let { it() }
            }
            else -> {
                throw ThorConfigRuntimeException("Wrong msgId: ${id.id()}")
            }
        }
        if (clearError) {
            msgCmpl()
        }
    }

    /**
     * Allowed sequences: after SingleFrame or LastFrame comes SingleFrame or FirstFrame; after
     * FirstFrame or OddFrame comes EvenFrame or LastFrame; after EvenFrame comes OddFrame or
     * LastFrame. For example, First, Even, Odd, Even, Last passes the check.
     */
    private fun checkSequence(id: BleMessageId) {
        if (id == ConnectionAccept || id == ConnectionReject) return

        when (lastMessageId) {
            SingleFrame, LastFrame -> {
                if (!(id == SingleFrame || id == FirstFrame)) {
                    throw ThorConfigRuntimeException("Illegal sequence in BLE message!")
                }
            }
            FirstFrame, OddFrame -> {
                if (!(id == EvenFrame || id == LastFrame)) {
                    throw ThorConfigRuntimeException("Illegal sequence in BLE message!")
                }
            }
            EvenFrame -> {
                if (!(id == OddFrame || id == LastFrame)) {
                    throw ThorConfigRuntimeException("Illegal sequence in BLE message!")
                }
            }
            else -> {
                println("Sequence is ok")
            }
        }
    }

    private fun ensureCapacity(length: Int) {
        // On overflow the partial message is dropped and the sequence is reset, so the next
        // message can start clean.
        if (length > buf.remaining()) {
            buf.clear()
            lastMessageId = SingleFrame
            throw ThorConfigRuntimeException("BLE message too long!")
        }
    }

    private fun msgCmpl() {
        try {
            // For a buffer from allocate, arrayOffset is 0, so the copy holds exactly the position
            // bytes written so far.
            val dup = ByteArray(buf.position() - buf.arrayOffset())
            System.arraycopy(buf.array(), buf.arrayOffset(), dup, 0, dup.size)
            onReceived(dup)
        } catch (ex: Throwable) {
            println("Exception in msgComplete callback!")
            System.err.println(ex.stackTraceToString())
        } finally {
            buf.clear()
        }
    }
}
