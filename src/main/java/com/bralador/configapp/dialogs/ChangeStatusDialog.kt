/*
 * Builds a dialog that sets a device's status and then reads it back to confirm the change. The
 * user picks a status in a spinner and either keeps the parlour checkbox ticked or enters a
 * milking place. onNextClick checks this input and stores it in changeStatus. onConnected then
 * runs the write-and-verify exchange on a background coroutine. In parlour mode it keeps retrying
 * with the next milking place until the status is confirmed.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetUint32
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.views.CheckboxItemView
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.exception.BcpException
import com.bralador.javacomm.bcp.msgs.KvGetUint32Req
import com.bralador.javacomm.bcp.msgs.KvSetUint32Req
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangeStatusDialog(context: Context) : TwoStepDialog(context, R.layout.dialog_change_status, DeviceType.BM.icon, context.getString(
    R.string.change_status), true) {
    /**
     * The localized text is what the spinner shows, through toString. v is the number written to
     * and compared with the device.
     */
    enum class Status(val text: String, val v: Int) {
        Cleaning(MaToolApplication.getString(R.string.cleaning), 0),
        Milking(MaToolApplication.getString(R.string.milking), 1),
        Idle(MaToolApplication.getString(R.string.idle), 2),
        Service(MaToolApplication.getString(R.string.service), 3);

        override fun toString(): String {
            return text
        }
    }

    data class ChangeStatus(val parlourState: Boolean, var mp: Int, val status: Status)

    /**
     * This is assigned only in onNextClick, so onConnected must run after onNextClick has returned
     * true, or reading it throws.
     */
    private lateinit var changeStatus: ChangeStatus

    override val onConnected: BtConnection.() -> Unit = {
        val isParlourState = findViewById<CheckboxItemView>(R.id.parlourState).isChecked

        this@ChangeStatusDialog.launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                setFinishListener { dismiss() }

                // The value sent is 1 when the parlour box was ticked at Next, and 2 otherwise.
                val parlourState = if (changeStatus.parlourState) {
                    1
                } else {
                    2
                }

                // Retry with the next milking place until the status is confirmed or the limit is reached
                do {
                    send(
                        KvSetUint32Req(
                            bcpAddress, 0, 0xC000, 1, changeStatus.mp
                        )
                    )
                    send(
                        KvSetUint32Req(
                            bcpAddress, 1, 0xC000, 2, changeStatus.status.v
                        )
                    )
                    send(
                        KvSetUint32Req(
                            bcpAddress,
                            3,
                            0xC000,
                            0,
                            parlourState
                        )
                    )

                    try {
                        // The reply to this request is awaited (with the 10000L argument) before
                        // the status is read back.
                        sendAndWaitEvenIfError(
                            KvGetUint32Req(bcpAddress, 4, 0xC001, 0),
                            10000L
                        )

                        val statusFromBoxMilking = sendGetUint32(
                            5, 0xC001, 1
                        )

                        // A mismatch is thrown here so that it reaches the same catch as a
                        // communication failure and triggers the same retry or abort.
                        if (statusFromBoxMilking != changeStatus.status.v) {
                            throw BcpException("Status hasn't changed")
                        }
                        break
                    } catch (e: Exception) {
                        // isParlourState is the checkbox value read when onConnected started, not
                        // the value stored in changeStatus. In parlour mode mp starts at 1 and
                        // goes up by one for each failed attempt. An attempt with mp 129 that
                        // fails raises it to 130 and ends the loop, so at most 129 places are
                        // tried.
                        if (isParlourState) {
                            changeStatus.mp++
                            if (!isParlourState || changeStatus.mp >= 130) {
                                break
                            }
                        } else {
                            // Without parlour mode there is a single attempt, and any failure goes
                            // straight to the outer error handling.
                            throw e
                        }
                    }
                } while ( true )

                // mp reaching 130 means no place was confirmed, so this is reported as an error.
                // Otherwise the link is closed and the progress is shown as complete.
                if (isParlourState && changeStatus.mp >= 130) {
                    throw BcpException("Status hasn't changed")
                } else {
                    disconnect()
                    updateCircleProgress(1f)
                }
            } catch (e: Exception) {
                // The error dialog is UI, so it must be shown on the main thread, not on
                // Dispatchers.Default.
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    companion object {
        fun show(context : Context) {
            ChangeStatusDialog(context).show()
        }
    }

    init {
        findViewById<CustomEditTextView>(R.id.milkingPlace).editText.inputType = InputType.TYPE_CLASS_NUMBER

        findViewById<CustomEditTextView>(R.id.milkingPlace).visibility = View.GONE

        // The dialog starts in parlour mode with the milking-place field hidden, and the listener
        // keeps the field visible only while the box is unticked.
        findViewById<CheckboxItemView>(R.id.parlourState).isChecked = true
        findViewById<CheckboxItemView>(R.id.parlourState).setOnCheckedChangeListener { _, isChecked ->
            findViewById<CustomEditTextView>(R.id.milkingPlace).visibility =
                    if (isChecked) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
        }

        findViewById<SpinnerView>(R.id.status).setSpinnerData(Status.values().toList())
        findViewById<SpinnerView>(R.id.status).apply {
            // Inside apply, findViewById resolves on the SpinnerView, so this sets the spinner's
            // own title.
            findViewById<TextView>(R.id.view_spinner_item_title).setText(R.string.status)
        }
    }

    override fun onNextClick(): Boolean {
        // The cast holds because the spinner was filled only with Status values.
        val status = findViewById<SpinnerView>(R.id.status).spinner.selectedItem as Status
        val milkingPlaceString = findViewById<CustomEditTextView>(R.id.milkingPlace).editText.text.toString()

        // Next is refused only when parlour mode is off and the field is not an integer; in
        // parlour mode the text is ignored.
        return if (milkingPlaceString.toIntOrNull() == null && !findViewById<CheckboxItemView>(R.id.parlourState).isChecked) {
            InformationDialog.show(
                context,
                context.getString(R.string.pulsator_test),
                context.getString(R.string.some_fields_are_blank)
            )
            false
        } else {
            changeStatus = ChangeStatus(
                findViewById<CheckboxItemView>(R.id.parlourState).isChecked,
                if (findViewById<CheckboxItemView>(R.id.parlourState).isChecked)  1 else milkingPlaceString.toInt(),
                status
            )
            true
        }
    }
}
