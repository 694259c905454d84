/*
 * Collects pulsator test settings in a two-step dialog, then writes them to a Bluetooth device as
 * uint32 key-value entries and reads back a result. onNextClick validates the fields and stores
 * them in pulsatorTest. The onConnected handler reads pulsatorTest, so it relies on a successful
 * next click having happened first; otherwise the lateinit access throws and the catch shows an
 * error dialog. A nonzero device result goes to errorStatus on the main thread.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.FunctionTarget
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.KvGetUint32Req
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp
import com.bralador.javacomm.bcp.msgs.KvSetUint32Req
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PulsatorTestDialog(
    context: Context,
    errorStatus: (Int) -> Unit
) : TwoStepDialog(
    context,
    R.layout.dialog_pulsator_test,
    DeviceType.BM.icon,
    context.getString(R.string.pulsator_test),
    true
) {
    /**
     * mp holds the parsed milking place, or 0 when that field is blank or invalid in Global mode.
     */
    data class PulsatorTest(val rate: Int, val ratio: Int, val mode: FunctionTarget, val mp: Int)

    private lateinit var pulsatorTest: PulsatorTest

    companion object {
        fun show(context: Context, errorStatus: (Int) -> Unit) {
            PulsatorTestDialog(context, errorStatus).show()
        }
    }

    init {
        findViewById<CustomEditTextView>(R.id.ratio).editText.inputType = InputType.TYPE_CLASS_NUMBER
        findViewById<CustomEditTextView>(R.id.rate).editText.inputType = InputType.TYPE_CLASS_NUMBER
        findViewById<CustomEditTextView>(R.id.milkingPlace).editText.inputType = InputType.TYPE_CLASS_NUMBER
        findViewById<CustomEditTextView>(R.id.milkingPlace).visibility = View.GONE
        findViewById<SpinnerView>(R.id.mode).findViewById<TextView>(R.id.view_spinner_item_title).setText(R.string.mode)
        // The spinner lists FunctionTarget values in enum order, which the listener below relies
        // on when it indexes values() by position.
        findViewById<SpinnerView>(R.id.mode).setSpinnerData(FunctionTarget.values().toList())
        findViewById<SpinnerView>(R.id.mode).spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The milking place field is shown only for Remote and hidden for Global, matching
                // the validation in onNextClick.
                findViewById<CustomEditTextView>(R.id.milkingPlace).visibility = when (FunctionTarget.values()[position]) {
                    FunctionTarget.Remote -> View.VISIBLE
                    FunctionTarget.Global -> View.GONE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override val onConnected: (BtConnection) -> Unit = { device: BtConnection ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()

                val finishAction: () -> Unit = {
                    dismiss()
                }

                setFinishListener(finishAction)
                // The second argument rises from 0 to 5 across the requests. In Global mode 0 is
                // sent here in place of the stored milking place.
                device.send(KvSetUint32Req(device.bcpAddress, 0, 49152, 1, if (pulsatorTest.mode == FunctionTarget.Global) 0 else pulsatorTest.mp))
                device.send(KvSetUint32Req(device.bcpAddress, 1, 49152, 2, pulsatorTest.rate))
                device.send(KvSetUint32Req(device.bcpAddress, 2, 49152, 3, pulsatorTest.ratio))
                // Key 0 of group 49152 is written only after keys 1 to 3, so the rate, ratio and
                // milking place are already set.
                device.send(KvSetUint32Req(device.bcpAddress, 3, 49152, 0, 3))
                // Blocks for up to 10000 ms on a read of key 0 in group 49153, and its response is
                // not used.
                device.sendAndWaitEvenIfError(KvGetUint32Req(device.bcpAddress, 4, 49153, 0), 10000L)
                // A null response skips the error check. A value of 0 is treated as success, while
                // for example 5 leads to errorStatus(5).
                val resultRsp = device.send(KvGetUint32Req(device.bcpAddress, 5, 49153, 1)) as KvGetUint32Rsp?
                if (resultRsp != null) {
                    val result = resultRsp.value()
                    if (result != 0) {
                        withContext(Dispatchers.Main) {
                            errorStatus.invoke(result)
                        }
                    }
                }
                // Disconnect and full progress also follow a nonzero result. The catch path skips
                // both steps.
                device.disconnect()
                updateCircleProgress(1f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    /**
     * Stores the entered test settings and returns true; shows a message and
     * returns false if a required field is blank or not a valid number.
     */
    override fun onNextClick(): Boolean {
        val rate = findViewById<CustomEditTextView>(R.id.rate).editText.text.toString()
        val ratio = findViewById<CustomEditTextView>(R.id.ratio).editText.text.toString()
        val mode = findViewById<SpinnerView>(R.id.mode).spinner.selectedItem as FunctionTarget
        val mp = findViewById<CustomEditTextView>(R.id.milkingPlace).editText.text.toString()

        val rateValue = rate.toIntOrNull()
        val ratioValue = ratio.toIntOrNull()

        return if (
            rateValue == null || ratioValue == null || mode == FunctionTarget.Remote && mp.toIntOrNull() == null) {
            val title = context.getString(R.string.pulsator_test)
            val msg = context.getString(R.string.some_fields_are_blank)
            InformationDialog.show(context, title, msg)
            false
        } else {
            // In Global mode a blank milking place becomes 0, through the ?: fallback.
            pulsatorTest = PulsatorTest(rateValue, ratioValue, mode, mp.toIntOrNull() ?: 0)
            true
        }
    }
}
