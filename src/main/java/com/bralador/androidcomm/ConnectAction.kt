/*
 * Invoking starts a background coroutine that finds the device's BCP address and then finishes
 * connecting. A child coroutine repeatedly sends a KvGetUint8Req to the broadcast address with a
 * 2-second limit. When a reply value other than 0xff arrives, it completes
 * connection.heartbeatCompletable with that address. The parent waits on that deferred until the
 * address belongs to the connected device, then stores it. A pending RestartReq with a stored
 * response is completed with it; otherwise onConnected runs. Any error is reported through
 * sendConnectionError.
 */
package com.bralador.androidcomm

import com.bralador.javacomm.bcp.BcpAddress
import com.bralador.javacomm.bcp.msgs.KvGetUint8Req
import com.bralador.javacomm.bcp.msgs.KvGetUint8Rsp
import com.bralador.javacomm.bcp.msgs.RestartReq
import com.bralador.javacomm.bt.exceptions.ThorTimeoutError
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConnectAction (val connection: BtConnection, val onConnected:(BtConnection) -> Unit): () -> Unit {

    override fun invoke() {
        GlobalScope.launch(Dispatchers.Default) {
            try {
                // Set before the poller starts so it has a deferred to complete, and its exit
                // check sees it active.
                connection.heartbeatCompletable = CompletableDeferred()
                // Poll the heartbeat until a device address is reported or the wait is over
                launch(Dispatchers.Default) {
                    while (true) {

                        try {
                            // Each request waits up to 2000 ms. A null reply loops again at once,
                            // with no delay.
                            val message = connection.sendBcpMessage(
                                KvGetUint8Req(
                                    BcpAddress.broadcastAddress(),
                                    0,
                                    11,
                                    0
                                )
                            , 2000)

                            if (message != null) {
                                val kvGetUint8Rsp = message as KvGetUint8Rsp
                                val address = kvGetUint8Rsp.value()
                                // 0xff is not accepted as an address; polling continues after a
                                // one-second pause.
                                if (address != 0xff) {
                                    connection.heartbeatCompletable?.complete(BcpAddress(address))
                                } else {
                                    delay(1000)
                                }
                            }
                        } catch (e: ThorTimeoutError) {
                            e.printStackTrace()
                        }

                        // Polling stops once the deferred is completed or has been set to null by
                        // the waiting loop below.
                        if (connection.heartbeatCompletable?.isActive != true) break
                    }
                }

                var addressToConnect: BcpAddress
                do {
                    // When the last deferred was consumed or finished, a new one is created so the
                    // next await has something to wait on.
                    if(connection.heartbeatCompletable == null || (connection.heartbeatCompletable?.isActive == false)){
                        connection.heartbeatCompletable = CompletableDeferred()
                    }
                    val address = connection.heartbeatCompletable!!.await()
                    // Clearing it after each await tells the poller, through its isActive check,
                    // that the address was taken.
                    connection.heartbeatCompletable = null
                    addressToConnect = address
                } while (!connection.isAddressBelongsToConnectedDevice(addressToConnect))

                connection.setBcpAddress(BcpAddress(addressToConnect.address))
                // If a RestartReq is still awaiting and its response was already stored, that
                // response completes it. The coroutine then returns without calling onConnected.
                if(connection.sentMessage?.second?.isActive == true){
                    if(connection.sentMessage?.first is RestartReq){
                        if(connection.restartRsp != null){
                            val rsp = connection.restartRsp!!
                            connection.restartRsp = null
                            connection.sentMessage!!.second.complete(rsp)
                            return@launch
                        }
                    }
                }

                onConnected(connection)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                // Only timeouts clear the stack; every exception is still passed to
                // sendConnectionError.
                if(connection.isTimeoutException(e)){
                    connection.clearStack()
                }
                connection.sendConnectionError(e)
            }
        }
    }

}
