/*
 * Keeps one Bluetooth RFCOMM link to another device, either as client through connectToDevice or
 * as server through startListeningForConnection, with blocking work on Dispatchers.IO. Both paths
 * store the socket in connSocket, run the established callback on the main thread, then call
 * communicate, which starts the single read/write loop. Each message ends with ALL_DATA_SENDED; a
 * side with nothing queued at start sends its reply only after the peer's terminator arrives.
 * dismiss cancels the jobs and closes the sockets, and failures go to onConnectionError.
 */
package com.bralador.configapp.cooperation

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.util.Log
import com.bralador.configapp.R
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.utils.doIfBtEnabledWithError
import java.io.IOException
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * As a CoroutineScope built on the given context, every launch here becomes a child of that
 * context's Job when it carries one.
 */
class BluetoothConnection(override val coroutineContext: CoroutineContext,
                          val context: Context,
                          val mBluetoothAdapter: BluetoothAdapter,
                          var onConnectionEstablishedCb: (() -> Unit),
                          onConnectionErrorCb: ((Exception) -> Unit)? = null,
                          val dataReceived: ((data:String) -> Unit)? = null) : CoroutineScope{

    /**
     * Terminator appended to every outgoing message and stripped from received text before
     * delivery.
     */
    val ALL_DATA_SENDED = "@##"

    /**
     * Both the client and server paths use this same UUID, so they find each other.
     */
    val SERVICE_BT_UUID = UUID(0xabcdef, 0xfedcba)
    val SERVICE_BT_NAME = "ConfAppCooperation"
    var connectToDeviceJob : Job? = null
    var waitingForConnectionJob : Job? = null
    var communicationJob : Job?=null
    var serverSocket : BluetoothServerSocket? = null
    var connSocket : BluetoothSocket? = null
    /**
     * Errors are raised on IO threads, so the default handler switches to Dispatchers.Main before
     * displaying.
     */
    var onConnectionError : ((e:Exception) -> Any) = onConnectionErrorCb ?: {
        launch(Dispatchers.Main) {
            ErrorService.displayError(R.string.error_while_connecting_to_bt_device)
        }
    }
    /**
     * The setter appends the terminator, so "hi" is stored as "hi@##"; null stays null and marks
     * the message as sent. The initial bare terminator means nothing has been queued.
     */
    var messageToBeSent : String? = ALL_DATA_SENDED
        set(value) {
            field = (value?.plus(ALL_DATA_SENDED))
        }
    /**
     * Set once a terminator has been read; nothing here resets it.
     */
    private var hasReceivedAllData = false

    fun connectToDevice (device : BluetoothDevice) {
        // A new socket is created for every connection attempt.
        connSocket = device.createRfcommSocketToServiceRecord(SERVICE_BT_UUID)
        // Discovery still running during connect slows the connection down.
        mBluetoothAdapter.cancelDiscovery()
        connectToDeviceJob?.cancel()

        connectToDeviceJob = launch(Dispatchers.IO) {
            try {
                // connect blocks until it succeeds or throws, which is why this runs on
                // Dispatchers.IO.
                connSocket!!.connect()
                launch(Dispatchers.Main) {
                    onConnectionEstablishedCb()
                }
                communicate()
            } catch (e: IOException) {
                e.printStackTrace()
                onConnectionError(e)
            }
        }
    }

    fun startListeningForConnection() {
        doIfBtEnabledWithError({
            serverSocket = mBluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_BT_NAME, SERVICE_BT_UUID)
            waitingForConnectionJob?.cancel()
            waitingForConnectionJob = launch(Dispatchers.IO) {
                val job = coroutineContext[Job]
                // Stops accepting once connSocket is set, whether here or by connectToDevice, or
                // once the job is cancelled.
                while (connSocket == null && job != null && !job.isCancelled) {
                    try {
                        val socket = serverSocket?.accept()
                        if (socket != null) {
                            launch(Dispatchers.Main)
                            {
                                onConnectionEstablishedCb()
                            }
                            mBluetoothAdapter.cancelDiscovery()
                            connSocket = socket
                            communicate()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // dismiss cancels this job before closing the server socket, so the
                        // resulting accept failure is not reported as an error.
                        if (!job.isCancelled) {
                            onConnectionError(e)
                        }
                        break
                    }
                }
            }
        }, null)
    }

    fun communicate() {
        // Later calls do nothing while a loop exists, so only one loop ever reads the socket.
        if (communicationJob == null) {
            try {
                communicationJob = launch(Dispatchers.IO){
                    val job = coroutineContext[Job]

                    // Each read takes at most 20480 bytes.
                    val BUFFER_SIZE = 1024*10*2
                    var byteArray = ByteArray(BUFFER_SIZE)
                    var bytesNb = 0
                    val data = java.io.ByteArrayOutputStream()
                    // True means this side starts as the responder: it waits for the peer's
                    // message and answers after it. False means it sends its own message first.
                    val hasSendMessage = messageToBeSent == ALL_DATA_SENDED //If the message to be sent has just been initialized, we consider it as sent
                    while(connSocket != null && connSocket!!.isConnected
                            && job != null && !job.isCancelled){
                        if(!hasSendMessage && messageToBeSent != null) {
                            try {
                                connSocket?.outputStream?.write(messageToBeSent!!.toByteArray())
                            } catch (e: IOException) {
                                e.printStackTrace()
                                onConnectionError(e)
                                break
                            }
                            // Null means sent; the setter leaves null without a terminator.
                            messageToBeSent = null //Prevent from sending again the message
                            Log.d("btMsg", "sending message")
                        }
                        try {
                            bytesNb = connSocket!!.inputStream.read(byteArray)
                            // Bytes are kept until the terminator is seen: a read can end inside a
                            // character or inside the terminator.
                            data.write(byteArray, 0, bytesNb)
                            val msg = String(data.toByteArray())
                            Log.d("btMsg", "Received "+msg)
                            if (msg.contains(ALL_DATA_SENDED)) {
                                hasReceivedAllData = true //All data has been received from connection
                                // The responder side sends its queued reply only now that the
                                // peer's whole message has arrived.
                                if (hasSendMessage && messageToBeSent != null) {
                                    connSocket?.outputStream?.write(messageToBeSent!!.toByteArray())
                                    messageToBeSent = null
                                    Log.d("btMsg", "sending message that data is received")
                                }
                            }
                            // Example: A sends "a@##"; B reads it, replies "b@##" and delivers
                            // "a"; A then reads "b@##" and, having nothing queued, delivers "b".
                            if ((hasReceivedAllData && messageToBeSent == null)) { //We have received data and have warned the other side
                                val received = msg.replace(ALL_DATA_SENDED, "")
                                // Clearing the buffer makes the next message start empty instead
                                // of being joined to this one.
                                data.reset()
                                launch(Dispatchers.Main) {
                                    dataReceived?.invoke(received) //Return data to subscriber
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            break
                        }
                    }
                }
            } catch (e :IOException) {
                e.printStackTrace()
                onConnectionError(e)
            }
        }
    }

    /**
     * Jobs are cancelled before the sockets are closed, so blocked accept or read calls that fail
     * see a cancelled job; close failures are only logged.
     */
    fun dismiss() {
        try {
            waitingForConnectionJob?.cancel()
            connectToDeviceJob?.cancel()
            communicationJob?.cancel()
            serverSocket?.close()
            connSocket?.close()
        } catch (e :Exception) {
            e.printStackTrace()
        }

    }
}
