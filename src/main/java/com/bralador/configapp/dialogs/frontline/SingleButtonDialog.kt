/*
 * Shows a help-style dialog with a text body and one gray bottom button, which runs an optional
 * click handler and then closes the dialog. The button is declared in a ButtonConfig with a fixed
 * view ID. onViewCreated finds the button by that same ID to attach the click handler, sets the
 * body text, and finally runs the caller's own onViewCreated hook.
 */
package com.bralador.configapp.dialogs.frontline

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.bralador.configapp.R
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

object SingleButtonDialog {
    fun show(
        context: Context,
        title: String,
        text: String,
        @DrawableRes button1Icon: Int,
        @StringRes button1TextResID: Int?,
        button1ClickListener: ((view: View) -> Unit)?,
        onViewCreated: ((dialog: Dialog, contentLayout: ViewGroup) -> Unit)? = null,
    ) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_help, null)

        val customDialogConfig = CustomDialogConfig(
            mainView = contentView,

            title = title,
            closeIcon = context.getDrawable(R.drawable.close),

            bottomButtons = listOf(
                ButtonConfig(
                    icon = context.getDrawable(button1Icon),
                    tint = ContextCompat.getColor(context, R.color.c5),
                    text = button1TextResID?.let { context.getString(it) },
                    type = CustomButtonBackground.GRAY,
                    id = R.id.dialog_content_configure_connect_to_pause_btn
                )
            ),

            onViewCreated = { customDialog, contentLayout ->
                contentLayout.findViewById<TextView>(R.id.dialog_content_help_text).text = text
                contentLayout.findViewById<CustomButton>(R.id.dialog_content_configure_connect_to_pause_btn)
                    .setOnClickListener {
                        // The dialog is dismissed even when no click listener was supplied.
                        button1ClickListener?.invoke(it)
                        customDialog.dismiss()
                    }
                onViewCreated?.invoke(customDialog, contentLayout)
            }
        )

        CustomDialog.show(context, customDialogConfig)
    }


}
