/*
 * A two-step dialog that sets up an output test on a device and then runs it. On the first step,
 * spinners collect the target mode, output function and state, plus a milking place when the mode
 * is Remote. onNextClick validates these and stores them in test. After a Bluetooth connection is
 * made, onConnected writes them to the device as uint32 key-value entries, reads a status back and
 * passes any non-zero status to errorStatus on the main thread. onConnected reads test, so it
 * relies on onNextClick having returned true first; if test is unset, the exception lands in the
 * error dialog.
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
import com.bralador.configapp.domain.models.FunctionTarget.Global
import com.bralador.configapp.domain.models.FunctionTarget.Remote
import com.bralador.configapp.domain.models.OutputFunction
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.KvGetUint32Req
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp
import com.bralador.javacomm.bcp.msgs.KvSetUint32Req
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OutputTestDialog(context: Context, errorStatus: (Int) -> Unit) : TwoStepDialog(context, R.layout.dialog_output_test, DeviceType.BM.icon, context.getString(R.string.output_test), hideProcessProgress = true) {

    /**
     * Runs off the main thread on Dispatchers.Default; any exception from sending, casting or
     * disconnecting is shown through showErrorDialog on the main thread.
     */
    override val onConnected: (BtConnection) -> Unit = { connection: BtConnection ->
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                setFinishListener{ dismiss() }
                // For Global the milking place is sent as 0 whatever was typed, while Remote with
                // place 7 sends 7.
                connection.send(KvSetUint32Req(connection.bcpAddress, 0, 0xc000, 1, if (test.mode == Global) 0 else test.mp))
                connection.send(KvSetUint32Req(connection.bcpAddress, 1, 0xc000, 2, test.function.value))
                connection.send(KvSetUint32Req(connection.bcpAddress, 2, 0xc000, 3, test.state.value))
                // Value 4 is written to sub-key 0 only after the three test parameters are in
                // place.
                connection.send(KvSetUint32Req(connection.bcpAddress, 3, 0xc000, 0, 4))
                // This read gets a 10000 timeout argument, and its result is discarded; the status
                // checked below comes from the following read.
                connection.sendAndWaitEvenIfError(KvGetUint32Req(connection.bcpAddress, 4, 0xc001, 0), 10000)
                // A null response passes the nullable cast and skips the status check, but a
                // response of another type throws ClassCastException into the catch.
                val res: KvGetUint32Rsp? = connection.send(KvGetUint32Req(connection.bcpAddress, 5, 0xc001, 1)) as KvGetUint32Rsp?

                // A non-zero status from the device is reported back to the caller
                if (res != null) {
                    val rspStatus: Int = res.value()
                    if (rspStatus != 0) {
                        withContext(Dispatchers.Main) {
                            errorStatus(rspStatus)
                        }
                    }
                }
                // Disconnect and full progress also happen after a non-zero status was reported.
                connection.disconnect()
                updateCircleProgress(1.0f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    init {
        // Numeric input only; the field starts hidden because it is needed only for Remote, and
        // the mode listener reveals it.
        findViewById<CustomEditTextView>(R.id.milkingPlace).editText.inputType = InputType.TYPE_CLASS_NUMBER
        val milkingPlace = findViewById<CustomEditTextView>(R.id.milkingPlace).apply { visibility = View.GONE }

        findViewById<SpinnerView>(R.id.function).apply {
            findViewById<TextView>(R.id.view_spinner_item_title).setText(R.string.function)
        }.setSpinnerData(OutputFunction.values().toList())

        findViewById<SpinnerView>(R.id.state).setSpinnerData(OutputState.values().toList() )

        findViewById<SpinnerView>(R.id.state).apply{
            findViewById<TextView>(R.id.view_spinner_item_title).setText(R.string.state)
        }

        findViewById<SpinnerView>(R.id.mode).setSpinnerData(FunctionTarget.values().toList())

        findViewById<SpinnerView>(R.id.mode).apply {
            findViewById<TextView>(R.id.view_spinner_item_title).setText(R.string.mode)
        }.apply {
            // The milking place is only needed when targeting a remote unit
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, lng: Long) {
                    // The position indexes FunctionTarget.values(), the same list the spinner was
                    // filled from, so both orders match.
                    milkingPlace.visibility = when (FunctionTarget.values()[position]) {
                        Global -> View.GONE
                        Remote -> View.VISIBLE
                    }
                }
                override fun onNothingSelected(adapter: AdapterView<*>?) {
                }
            }
        }
    }

    private fun showValidationError(message: Int) {
        val title = context.getString(R.string.output_test)
        val msg = context.getString(message)
        InformationDialog.show(context, title, msg)
    }

    override fun onNextClick(): Boolean {
        val mode = findViewById<SpinnerView>(R.id.mode).spinner.selectedItem as FunctionTarget
        val milkingPlace = findViewById<CustomEditTextView>(R.id.milkingPlace).editText.text.toString()
        val function = findViewById<SpinnerView>(R.id.function).spinner.selectedItem as OutputFunction
        // The function check runs first, so a None function is reported even when the milking
        // place is also blank.
        return if (function == OutputFunction.None) {
            showValidationError(R.string.choose_function)
            false
        }
        else if (mode == Remote && milkingPlace.isBlank()) {
            showValidationError(R.string.some_fields_are_blank)
            false
        }
        else {
            // For Global a blank field becomes 0, and digits too large for an Int also fall back
            // to 0.
            val mp = milkingPlace.toIntOrNull() ?: 0
            val state = findViewById<SpinnerView>(R.id.state).spinner.selectedItem as OutputState
            test = OutputTest(mode = mode, mp = mp, function = function, state = state)
            true
        }
    }

    /**
     * Assigned only by a successful onNextClick and read by onConnected.
     */
    private lateinit var test: OutputTest

    data class OutputTest(val mode: FunctionTarget, val mp: Int, val function: OutputFunction, val state: OutputState)

    /**
     * toString supplies the label shown in the spinner, and value is the number written to the
     * device.
     */
    enum class OutputState(private val state: String, val value: Int) {
        HardwareOff("Hardware off, i.e. de-energize", 0),
        HardwareOn("Hardware on, i.e. energize", 1),
        LogicalOff("Set Logical off", 2),
        LogicalOn("Set Logical on", 3);

        override fun toString(): String {
            return state
        }
    }

    companion object {
        /**
         * Builds the dialog and shows it immediately; errorStatus receives the device status code
         * on the main thread.
         */
        fun show(context: Context, errorStatus: (Int) -> Unit) {
            OutputTestDialog(context, errorStatus).show()
        }
    }


}
