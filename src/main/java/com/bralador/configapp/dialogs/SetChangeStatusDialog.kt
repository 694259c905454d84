/*
 * Asks the user whether to enable or disable a device. When enabling, it also collects a milking
 * place number and hands the outcome to onResult. A two-item spinner drives the visibility of the
 * milking place field, and the accept button validates the input before closing. The result is
 * null for disable or the parsed integer for enable; declining returns nothing at all.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.SpinnerView

class SetChangeStatusDialog(
    context: Context,
    onResult: (Int?) -> Unit
) : CustomDialog(context, createConfig(context)) {

    init {
        // The spinner items are the localized enable and disable strings. Later checks compare the
        // selected item against the same string, so the label itself serves as the chosen mode.
        findViewById<SpinnerView>(R.id.changeStatusMode).setSpinnerData(
            listOf(
                context.getString(R.string.enable),
                context.getString(R.string.disable)
            )
        )
        // The spinner's built-in title is hidden, leaving only the selectable items.
        findViewById<SpinnerView>(R.id.changeStatusMode).findViewById<TextView>(R.id.view_spinner_item_title)
            .apply { visibility = View.GONE }
        // Each selection re-evaluates visibility: the milking place field is shown only while the
        // selected text equals the enable string.
        findViewById<SpinnerView>(R.id.changeStatusMode).onSelectedListener = {
            findViewById<CustomEditTextView>(R.id.milkingPlace).apply {
                visibility = when (this@SetChangeStatusDialog.findViewById<SpinnerView>(R.id.changeStatusMode).spinner.selectedItem as String) {
                    context.getString(R.string.enable) -> View.VISIBLE
                    else -> View.GONE
                }
            }
        }
        // Declining only dismisses the dialog, so onResult is never invoked on this path.
        findViewById<CustomButton>(R.id.dialog_disable_enable_decline).setOnClickListener { dismiss() }
        findViewById<CustomButton>(R.id.dialog_disable_enable_accept).setOnClickListener {
            val milkingPlace = findViewById<CustomEditTextView>(R.id.milkingPlace).editText.text.toString()
            // Parsing uses toIntOrNull, so "12" yields 12, while " 12" or an empty field yields
            // null and triggers the notice. When disable is selected, the field's contents are
            // ignored.
            val isChecked =
                findViewById<SpinnerView>(R.id.changeStatusMode).spinner.selectedItem as String == context.getString(R.string.enable)
            // Enabling needs a milking place, so a value that is not a whole number keeps the
            // dialog open and shows a notice instead.
            if (isChecked && milkingPlace.toIntOrNull() == null) {
                InformationDialog.show(
                    context,
                    context.getString(R.string.change_state_on_device),
                    context.getString(R.string.some_fields_are_blank)
                )
            } else {
                dismiss()
                // The dialog closes before onResult runs.
                onResult(if (!isChecked) null else milkingPlace.toInt())
            }
        }
    }

    companion object {

        /**
         * This is built in the companion because the superclass constructor needs the config
         * before the instance exists. The bottom button ids match the listeners set up in init.
         */
        private fun createConfig(context: Context) =
            CustomDialogConfig(
                mainView = LayoutInflater.from(context).inflate(R.layout.dialog_set_change_status, null),
                title = context.getString(R.string.change_state_on_device),
                titleAlignment = 4,
                closeIcon = context.getDrawable(R.drawable.close),
                infoIcon = context.getDrawable(R.drawable.information_outline),
                bottomButtons = listOf(
                    ButtonConfig(
                        icon = context.getDrawable(R.drawable.close),
                        type = CustomButtonBackground.BLUE,
                        tint = ContextCompat.getColor(context, R.color.white),
                        id = R.id.dialog_disable_enable_decline
                    ),
                    ButtonConfig(
                        icon = context.getDrawable(R.drawable.ic_check),
                        type = CustomButtonBackground.GRAY,
                        tint = ContextCompat.getColor(context, R.color.c5),
                        id = R.id.dialog_disable_enable_accept
                    )
                )
            )

        /**
         * 1. Ask user if he want enable or disable device.
         * 2. If enable, ask what is milking place.
         * 3. Return value:
         *  1. null for disable
         *  2. for enable, value is number of milking place
         */
        fun show(context: Context, onResult: (Int?) -> Unit) {
            // Each call creates a new dialog instance and displays it immediately.
            SetChangeStatusDialog(
                context,
                onResult
            ).show()
        }
    }
}
