/*
 * Runs Bluetooth address validation for a CCM device inside a connection dialog, working through
 * cp values from 1 up to maxCp. On connect, a coroutine sends one AddressVerifyCmd per cp and
 * waits on a rendezvous channel. Validation replies arrive through the connection's
 * address-validate callback and queue to an actor, which runs the caller's validated callback on
 * the main thread. The actor answers the waiting loop after every sixth completed device or when
 * progress reaches 1. After the loop ends the connection is closed, and the disconnect handler
 * reports the ccmValidated progress.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.util.Log
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.javacomm.bcp.BcpAddress
import com.bralador.javacomm.bcp.msgs.AddressVerifyCmd
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

class AutomaticValidationDialog(
    context: Context,
    title: String,
    btAddress: String,
    var maxCp: Int,
    getCurrentStatus: () -> String,
    validated: (String?, String?, Int?) -> Pair<Boolean, Float>,
    ccmValidated: AutomaticValidationDialog.() -> Float
) : ConnectionDialog(context, title, DeviceType.CCM.icon, 0f, getCurrentStatus = getCurrentStatus) {

    /**
     * channel is the one shared rendezvous channel that the verify loop waits on, and the actor
     * replies on it.
     */
    data class ValidatedDevice(val productCode: String?, val productionCode: String?, val cp: Int?, val channel: Channel<Boolean>)

    /**
     * The unlimited buffer lets the callback's trySend enqueue without suspending. Devices are
     * handled one at a time in arrival order, and the counter lives only inside this coroutine.
     */
    private val validationActor: SendChannel<ValidatedDevice> = actor(Default, Channel.UNLIMITED) {
        var validatedDevices = 0
        for (device in channel)
            withContext(Main) {
                try {
                    Log.d("AutomaticValidation", "validated: ${device.productCode} ${device.productionCode} ${device.cp}")
                    val (complete, progress) = validated(device.productCode, device.productionCode, device.cp)
                    if (complete) {
                        // Counts as finished only when progress is exactly 1f.
                        val finished = progress == 1f
                        validatedDevices++
                        // After every sixth device, or once done, tell the verify loop whether to go on with the next cp
                        if (validatedDevices % 6 == 0 || finished) {
                            device.channel.send(!finished)
                        }
                    }
                    updateCircleProgress(progress)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    // Cancelling makes the loop's pending receive throw, so the loop goes to its
                    // catch and shows the error dialog.
                    device.channel.cancel(CancellationException(ex.message, ex))
                }
            }
    }

    override val onConnected: (BtConnection) -> Unit = { connection ->
        launch(Default) {
            setStartStepStatus()
            // Rendezvous channel: the loop's receive and the actor's send meet one value at a
            // time.
            val channel = Channel<Boolean>()
            try {
                connection.setOnAddressValidate { pc, prc, cp ->
                    if (!validationActor.isClosedForSend)
                        validationActor.trySend(ValidatedDevice(pc, prc, cp, channel))
                }

                // If getInstance returns null, no disconnect handler is set and ccmValidated is
                // never reported.
                BtConnection.getInstance()?.setOnDisconnectedFrame {
                    GlobalScope.launch(Main) {
                        updateProcessProgress(ccmValidated(this@AutomaticValidationDialog))
                    }
                }

                var cp = 1
                do {
                    Log.d("AutomaticValidation", "cp: $cp")
                    // Each cp gets a new address built from the connected device's bcp address.
                    // The loop throws if bcpAddress is null.
                    val msg = AddressVerifyCmd(BcpAddress(connection.bcpAddress!!.address).via(cp, 0))
                    connection.send(msg, null, -2L)

                    // Suspends until the actor replies: true moves on to the next cp, false ends
                    // validation early.
                    val finished = channel.receive()
                    if (!finished) break
                    cp++
                } while (cp <= maxCp)
                Log.d("AutomaticValidation", "CCM validated")

                connection.disconnect()
                channel.close()
            } catch (ex: Exception) {
                channel.close()
                withContext(Main) {
                    showErrorDialog(ex)
                }
            }
        }
    }

    init {
        startProcess(btAddress)
    }

    fun setTitle(ccm: SCB) {
        setTitle(context.getString(R.string.connect_to_ccm, ccm.positionNumber))
    }

    override fun setStartStepStatus() {
        launch { updateProcessInfo(R.string.validating) }
    }

    companion object {
        fun show(context: Context, device: SCB, getCurrentStatus: () -> String, validated: (String?, String?, Int?) -> Pair<Boolean, Float>, ccmValidated: AutomaticValidationDialog.() -> Float) {
            AutomaticValidationDialog(context = context,
                title = context.getString(R.string.connect_to_ccm, device.positionNumber),
                btAddress = device.bleAddress!!,
                maxCp = getMaxCp(device),
                getCurrentStatus = getCurrentStatus,
                validated = validated,
                ccmValidated = ccmValidated
            ).show()
        }

        private fun getMaxCp(scb: SCB): Int {
            // Rounds leafs up to groups of six: 13 leafs gives 13/6 = 2, plus 1 for the remainder,
            // so 3. Null leafs gives 1; an empty list gives 0, yet the do-while still sends cp 1.
            return scb.leafs?.let { it.size / 6 + if (it.size % 6 > 0) 1 else 0 } ?: 1
        }
    }
}
