/*
 * Shows a single-button confirmation through SingleButtonDialog with a check icon. The resource-id
 * overload resolves the title and text, then passes only the accept listener to the String
 * overload. The close icon is hidden and cancelling is off, so only the check button is left for
 * the user to press.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.bralador.configapp.R

object AcceptDialog{

    fun show(
        context: Context,
        @StringRes title: Int,
        @StringRes text: Int,
        acceptClickListener: ((View) -> Unit)? = null,
    ){
        val titleText = context.getString(title)
        val textText = context.getString(text)
        // The named argument skips declineClickListener, so it stays null.
        show(context,titleText,textText,acceptClickListener = acceptClickListener)
    }

    fun show(
        context: Context,
        title: String,
        text: String,
        declineClickListener: ((View) -> Unit)? = null,
        acceptClickListener: ((View) -> Unit)? = null,
    ){
        // Only acceptClickListener is wired to the button.
        SingleButtonDialog.show(context = context,
            title = title,
            text = text,
            button1Icon = R.drawable.ic_check,
            null,
            button1ClickListener = acceptClickListener,
            onViewCreated = { dialog, contentRoot ->
                contentRoot.findViewById<ImageView>(R.id.dialog_custom_close_icon)?.visibility = View.GONE
                dialog.setCancelable(false)
            }
        )
    }
}
