package com.bralador.androidcomm

import android.app.Application
import android.bluetooth.BluetoothAdapter
import com.bralador.javacomm.bcp.BcpAddress
import com.bralador.javacomm.bcp.exception.BcpException
import com.bralador.javacomm.bcp.msgs.KvGetUint8Req
import com.bralador.javacomm.bcp.msgs.OpenReq
import com.bralador.javacomm.bcp.msgs.RestartReq
import com.bralador.javacomm.bcp.msgs.RestartRsp
import com.bralador.javacomm.bt.exceptions.ThorTimeoutError
import com.bralador.stub.controller.StandInController
import java.io.File
import java.nio.ByteBuffer
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** BtConnection as the dialogs use it, against the stand-in controller of controller.properties. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BtConnectionTest {

    private val controller = StandInController(File(StandInController.DEFAULT_SETTINGS))
    private lateinit var connection: BtConnection

    @Before
    fun connect() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        controller.switchOn()
        val context = RuntimeEnvironment.getApplication()
        connection = BtConnection.newInstance(context)
        // connect reports through two callbacks: the first fails the deferred and the second
        // completes it. The await holds setup for at most 5000 ms; after that, withTimeout throws
        // and the test fails.
        val connected = CompletableDeferred<BtConnection>()
        connection.connect(context, controller.address, { connected.completeExceptionally(it) }, { connected.complete(it) })
        runBlocking { withTimeout(5000) { connected.await() } }
    }

    @After
    fun close() {
        connection.close()
        controller.switchOff()
    }

    @Test
    fun uploadedFileSurvivesRestartAndDownloadsByteForByte() = runBlocking {
        val data = Random(7).nextBytes(1000)
        var progress = 0.0 to null as Double?
        connection.send(OpenReq(connection.bcpAddress, 0, 1, "13"), ByteBuffer.wrap(data)) { done, total -> progress = done to total }
        // After a 1000-byte upload, the last progress report has to be 1000 done out of a total of
        // 1000.
        assertEquals(1000.0 to 1000.0, progress)
        assertTrue(connection.send(RestartReq(connection.bcpAddress, 3)) is RestartRsp)

        val copy = File.createTempFile("download", ".bin")
        // Same OpenReq as the upload except that the third argument is 0 instead of 1, and the
        // target is a File, which the download fills.
        connection.send(OpenReq(connection.bcpAddress, 0, 0, "13"), copy)
        assertArrayEquals(data, copy.readBytes())
    }

    @Test
    fun requestWithoutAnswerTimesOut() {
        assertThrows(ThorTimeoutError::class.java) {
            // Nothing answers at address 0x55, so send has to throw ThorTimeoutError once the 500
            // ms timeout runs out.
            runBlocking { connection.send(KvGetUint8Req(BcpAddress(0x55), 1, 1, 0), timeout = 500) }
        }
    }

    @Test
    fun errorReplyThrowsBcpException() {
        val e = assertThrows(BcpException::class.java) {
            runBlocking { connection.sendGetString(1, 0x7777, 0) }
        }
        // The exception message carries the error name from the controller's reply.
        assertEquals("GET_KEY_NOT_EXISTING", e.message)
    }
}
