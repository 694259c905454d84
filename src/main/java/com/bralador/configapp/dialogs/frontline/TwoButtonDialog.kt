/*
 * Shows a modal dialog with a title, one block of text and two bottom buttons, each with a
 * caller-chosen icon, optional text and optional click handler. show inflates the help content
 * layout, builds ButtonConfig entries keyed by view ids, and hands them with an onViewCreated
 * callback to CustomDialog.show. Inside that callback the text is set and each button gets a
 * listener that calls the caller's handler and then dismisses. Finally the caller's own
 * onViewCreated hook runs.
 */
package com.bralador.configapp.dialogs.frontline

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bralador.configapp.R
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

object TwoButtonDialog {
    /**
     * button2 is listed first with the blue background and white tint, and button1 second with
     * gray and color c5. The ids set here are the ones looked up below, so swapping them swaps
     * which handler each button runs. A null text resource ID passes null text to ButtonConfig.
     */
    fun show(
        context: Context,
        title: String,
        text: String,
        button1Icon: Int,
        button1TextResID: Int?,
        button1ClickListener: ((View) -> Unit)?,
        button2Icon: Int,
        button2TextResID: Int?,
        button2ClickListener: ((View) -> Unit)?,
        onViewCreated: ((Dialog, ViewGroup) -> Unit)? = null,
    ) {
        // 1. Create the dialog content view
        val dialogContentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_content_help, null)

        // 2. Prepare buttons
        val buttons = listOf(
            ButtonConfig(
                icon = context.getDrawable(button2Icon),
                tint = ContextCompat.getColor(context, R.color.white),
                text = button2TextResID?.let { context.getString(it) },
                type = CustomButtonBackground.BLUE,
                id = R.id.dialog_content_configure_connect_to_connect_btn
            ),
            ButtonConfig(
                icon = context.getDrawable(button1Icon),
                tint = ContextCompat.getColor(context, R.color.c5),
                text = button1TextResID?.let { context.getString(it) },
                type = CustomButtonBackground.GRAY,
                id = R.id.dialog_content_configure_connect_to_pause_btn
            )
        )

        // 3. Create dialog config
        val dialogConfig = CustomDialogConfig(
            mainView = dialogContentView,
            title = title,
            closeIcon = context.getDrawable(R.drawable.close),
            bottomButtons = buttons,
            onViewCreated = { dialog, contentView ->
                // Set up content
                contentView.findViewById<TextView>(R.id.dialog_content_help_text).text = text

                // Button 1 click
                contentView.findViewById<CustomButton>(R.id.dialog_content_configure_connect_to_pause_btn)
                    .setOnClickListener {
                        // The handler receives the clicked view; with a null handler the button
                        // still dismisses the dialog.
                        button1ClickListener?.invoke(it)
                        dialog.dismiss()
                    }

                // Button 2 click
                contentView.findViewById<CustomButton>(R.id.dialog_content_configure_connect_to_connect_btn)
                    .setOnClickListener {
                        button2ClickListener?.invoke(it)
                        dialog.dismiss()
                    }
                onViewCreated?.invoke(dialog, contentView)

            }
        )

        // 4. Show the dialog
        CustomDialog.show(context, dialogConfig)
    }
}
