/*
 * Runs an input test on a device over Bluetooth, using a mode, a milking place and a function that
 * the user picks in a two-step dialog. The first step reads the spinners and the numeric field,
 * checks them and stores the choice in test. After connecting, a background coroutine sends three
 * uint32 writes under key 0xC000, waits on a read of 0xC001, then reads 0xC001 again and passes
 * that value to the status callback on the main thread. Changing the mode spinner shows or hides
 * the milking-place field.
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
import com.bralador.configapp.domain.models.InputFunction
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.KvGetUint32Req
import com.bralador.javacomm.bcp.msgs.KvGetUint32Rsp
import com.bralador.javacomm.bcp.msgs.KvSetUint32Req
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InputTestDialog(
    context: Context,
    status: (statusReceived: Int) -> Unit
) : TwoStepDialog(
    context,
    R.layout.dialog_input_test,
    DeviceType.BM.icon,
    context.getString(R.string.input_test),
    true
) {
    /**
     * Holds the checked choices. mp falls back to 0 when the field text is not a number, for
     * example when it is blank in Global mode.
     */
    data class InputTest(val mode: FunctionTarget, val mp: Int, val function: InputFunction)

    /**
     * Set only when onNextClick passes its checks. Reading it before then throws
     * UninitializedPropertyAccessException, which onConnected's catch block turns into an error
     * dialog.
     */
    private lateinit var test: InputTest

    /**
     * Returns true only when a function is chosen and, in Remote mode, the milking place is filled
     * in. Each failed check shows a message and returns false.
     */
    override fun onNextClick(): Boolean =
        run {
            val mode = findViewById<SpinnerView>(R.id.mode).spinner.selectedItem as FunctionTarget
            val milkingPlace = findViewById<CustomEditTextView>(R.id.milkingPlace).editText.text.toString()
            val function = findViewById<SpinnerView>(R.id.function).spinner.selectedItem as InputFunction

            when {
                function == InputFunction.None -> {
                    showValidationError(R.string.choose_function)
                    false
                }

                // The blank check applies only to Remote, because Global mode never uses the
                // milking place.
                mode == FunctionTarget.Remote && milkingPlace.isBlank() -> {
                    showValidationError(R.string.some_fields_are_blank)
                    false
                }

                else -> {
                    test = InputTest(mode, milkingPlace.toIntOrNull() ?: 0, function)
                    true
                }
            }
        }

    private fun showValidationError(message: Int) =
        InformationDialog.show(
            context,
            title = context.getString(R.string.input_test),
            text = context.getString(message)
        )

    override val onConnected: BtConnection.() -> Unit = {
        val connection = this
        launch(Dispatchers.Default) {
            try {
                setStartStepStatus()
                setFinishListener { dismiss() }

                // In Global mode 0 is sent in place of the milking place, so an entered 7 is still
                // sent as 0.
                connection.send(
                    KvSetUint32Req(
                        connection.bcpAddress,
                        0,
                        0xC000,
                        1,
                        if (test.mode == FunctionTarget.Global) 0 else test.mp
                    )
                )
                connection.send(KvSetUint32Req(connection.bcpAddress, 1, 0xC000, 2, test.function.value))
                connection.send(KvSetUint32Req(connection.bcpAddress, 2, 0xC000, 0, 0x05))

                // The response to this read is ignored; the call is given 10000 as its wait limit.
                connection.sendAndWaitEvenIfError(KvGetUint32Req(connection.bcpAddress, 3, 0xC001, 0), 10000)
                val rsp = connection.send(KvGetUint32Req(connection.bcpAddress, 4, 0xC001, 1))
                // A null response skips the callback, and the dialog still disconnects and shows
                // full progress.
                rsp?.let {
                    val value = (it as KvGetUint32Rsp).value()
                    // Switches to the main thread so the caller's callback can safely touch UI.
                    withContext(Dispatchers.Main) {
                        status(value)
                    }
                }

                connection.disconnect()

                updateCircleProgress(1f)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showErrorDialog(e)
                }
            }
        }
    }

    init {
        findViewById<CustomEditTextView>(R.id.milkingPlace).editText.inputType = InputType.TYPE_CLASS_NUMBER
        // Hidden at the start and shown again only when Remote is selected.
        findViewById<CustomEditTextView>(R.id.milkingPlace).visibility = View.GONE
        findViewById<SpinnerView>(R.id.function).findViewById<TextView>(R.id.view_spinner_item_title)
            .setText(R.string.function)
        findViewById<SpinnerView>(R.id.function).setSpinnerData(InputFunction.values().toList())
        findViewById<SpinnerView>(R.id.mode).setSpinnerData(FunctionTarget.values().toList())
        findViewById<SpinnerView>(R.id.mode).findViewById<TextView>(R.id.view_spinner_item_title)
            .setText(R.string.mode)
        findViewById<SpinnerView>(R.id.mode).spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    findViewById<CustomEditTextView>(R.id.milkingPlace).visibility =
                        when (FunctionTarget.values()[position]) {
                            FunctionTarget.Global -> View.GONE
                            FunctionTarget.Remote -> View.VISIBLE
                        }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    companion object {
        fun show(
            context: Context,
            status: (statusReceived: Int) -> Unit
        ) {
            // Builds the dialog and shows it at once; the result arrives later through status.
            InputTestDialog(context, status).show()
        }
    }
}
