/*
 * Runs an actor that takes (GATT, bytes) pairs from its channel and writes each one to the
 * downlink characteristic without response. Before each write it installs a fresh
 * connection.sendDeferred and suspends until that deferred is completed elsewhere or 12 seconds
 * pass, so the next pair is not written before the previous one is acknowledged. Rejected writes
 * and timeouts go to connection.cancelRequest, and the loop keeps running.
 */
package com.bralador.androidcomm

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import com.bralador.javacomm.bcp.BcpMessage
import com.bralador.javacomm.bt.BleServices
import com.bralador.javacomm.bt.exceptions.ThorBleException
import com.bralador.javacomm.bt.exceptions.ThorTimeoutError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Dedicated actor for sending BLE messages.
 * Handles one message at a time with 12s timeout per message.
 */
@ObsoleteCoroutinesApi
internal fun CoroutineScope.runBtSendActor(connection: BtConnection) = actor<Pair<BluetoothGatt, ByteArray>> {
    for (deviceAddressData in this) {
        // A new instance per message means only a completion arriving after this point releases
        // the await below.
        connection.sendDeferred = CompletableDeferred()
        val bluetoothGatt = deviceAddressData.first
        val data = deviceAddressData.second
        try {
            val service = bluetoothGatt.getService(BleServices.DLIB_SERVICE_UUID)
            // If the service is absent, the pair is skipped without error and the deferred stays
            // pending.
            if (service != null) {
                val characteristic = service.getCharacteristic(BleServices.DLIB_DOWNLINK_UUID)
                characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                Log.d("BleSender", "Sending data: ${BcpMessage.hexString(data)}")
                characteristic.value = data
                if (bluetoothGatt.writeCharacteristic(characteristic)) {
                    // Null here means only that the 12_000 ms limit passed; otherwise the block
                    // yields true.
                    val result = withTimeoutOrNull(12_000) {
                        connection.sendDeferred?.await()
                        // A payload of exactly the bytes 3, 0 fires the disconnect callback and
                        // closes the connection once the write is acknowledged.
                        if(data.contentEquals(byteArrayOf(3,0))){
                            Log.d("BleSender","was a close frame.")
                            connection.onDisconnectedFrame?.invoke()
                            connection.closeConnection()
                        }
                        true
                    }

                    if (result == null) {
                        val exception = ThorTimeoutError()
                        // Cancelling means a late completion finds no waiter; the thrown error
                        // reaches the catch below.
                        connection.sendDeferred?.cancel()
                        throw exception
                    }
                } else {
                    throw ThorBleException("Could not write!")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            // Catching here keeps the actor consuming later messages after a failure.
            connection.cancelRequest(e.message, e)
        }
    }
}
