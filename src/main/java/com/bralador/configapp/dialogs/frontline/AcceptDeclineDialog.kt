/*
 * Shows a two-button prompt through TwoButtonDialog, with a close icon as the first (decline)
 * button and a check icon as the second (accept). The resource-id overload resolves both strings
 * and delegates to the String overload. onViewCreated hides the dialog's own close icon and turns
 * off cancelling, so the user has to press one of the two buttons.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.bralador.configapp.R

object AcceptDeclineDialog{

    fun show(
        context: Context,
        @StringRes title: Int,
        @StringRes text: Int,
        declineClickListener: ((View) -> Unit)? = null,
        acceptClickListener: ((View) -> Unit)? = null,
    ){
        val titleText = context.getString(title)
        val textText = context.getString(text)
        show(context,titleText,textText,declineClickListener,acceptClickListener)
    }

    fun show(
        context: Context,
        title: String,
        text: String,
        declineClickListener: ((View) -> Unit)? = null,
        acceptClickListener: ((View) -> Unit)? = null,
    ){
        // The two bare nulls are positional arguments after button1Icon and button2Icon; their
        // meaning comes from TwoButtonDialog. Either listener may be null.
        TwoButtonDialog.show(context = context,
            title = title,
            text = text,
            button1Icon = R.drawable.close,
            null,
            button1ClickListener = declineClickListener,
            button2Icon = R.drawable.ic_check,
            null,
            button2ClickListener = acceptClickListener,
            onViewCreated = { dialog, contentRoot ->
                contentRoot.findViewById<ImageView>(R.id.dialog_custom_close_icon)?.visibility = View.GONE
                dialog.setCancelable(false)
            }
        )
    }

}
