/*
 * Shows a titled help dialog whose body is a single text view, optionally with a long-press
 * handler on that text and a clickable icon in the dialog frame. The resource-ID overload resolves
 * both strings and forwards to the String overload. The String overload inflates the body,
 * attaches the long-press handler and passes the rest to CustomDialog through a
 * CustomDialogConfig, whose onViewCreated callback sets up the icon.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.bralador.configapp.R
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

object InformationDialog {

    fun show(context: Context,
             @StringRes title: Int,
             @StringRes text: Int,
             contentLongpressListener: ((String) -> Unit)? = null,
             rightIconConfig: InformationDialogIconConfig? = null) {
        // Both strings are resolved here, so the String overload is the single place that builds
        // the dialog.
        show(context,
            context.getString(title),
            context.getString(text),
            contentLongpressListener,
            rightIconConfig)
    }

    fun show(context: Context,
             title: String,
             text: String,
             contentLongpressListener: ((String) -> Unit)? = null,
             rightIconConfig: InformationDialogIconConfig? = null) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_help, null)
        contentView.findViewById<TextView>(R.id.dialog_content_help_text).text = text

        if (contentLongpressListener != null)
            // Attached only when a listener is given; the handler receives the same text string
            // that is displayed.
            contentView.findViewById<TextView>(R.id.dialog_content_help_text).setOnLongClickListener {
                contentLongpressListener.invoke(text)
                // Returning true marks the long press as consumed, so the view does no further
                // long-click handling.
                return@setOnLongClickListener true
            }

        val customDialogConfig = CustomDialogConfig(
            mainView = contentView,

            title = title,
            closeIcon = context.getDrawable(R.drawable.close),

            onViewCreated = { _, contentLayout ->
                if (rightIconConfig != null) {
                    // The icon is looked up in contentLayout rather than contentView, so it
                    // belongs to the dialog frame, not the help body. It is set up and made
                    // visible only when a config is passed; otherwise its visibility is whatever
                    // the layout defines.
                    contentLayout.findViewById<ImageView>(R.id.dialog_custom_info_icon).setImageResource(rightIconConfig.iconResID)
                    contentLayout.findViewById<ImageView>(R.id.dialog_custom_info_icon).setOnClickListener {
                        rightIconConfig.clickListener.invoke(text)
                    }
                    contentLayout.findViewById<ImageView>(R.id.dialog_custom_info_icon).visibility = View.VISIBLE
                }
            }
        )

        CustomDialog.show(context, customDialogConfig)
    }

    data class InformationDialogIconConfig(
        @DrawableRes val iconResID: Int,
        val clickListener: (String) -> Unit
    )

}
