/*
 * Shows a two-button dialog with a Cancel button (close icon) and a Retry button (repeat icon)
 * through TwoButtonDialog. The resource overload only resolves both strings. Both listeners may be
 * null and are passed through unchanged. The extra callback hides the header close icon and turns
 * off cancelling.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.bralador.configapp.R

object DeclineRetryDialog {
    fun show(
        context: Context, @StringRes title: Int, @StringRes text: Int,
        declineClickListener: ((View) -> Unit)?,
        retryClickListener: ((View) -> Unit)?
    ) = show(context, context.getString(title), context.getString(text), declineClickListener, retryClickListener)

    fun show(
        context: Context, title: String, text: String,
        declineClickListener: ((View) -> Unit)?,
        retryClickListener: ((View) -> Unit)?
    ) = TwoButtonDialog.show(
        context, title, text, R.drawable.close, R.string.cancel, declineClickListener,
        R.drawable.repeat, R.string.retry, retryClickListener
    ) { dialog, customDialogView ->
        customDialogView
            .findViewById<ImageView>(R.id.dialog_custom_close_icon)
            ?.visibility = View.GONE
        // With the close icon hidden and cancelling off, only the two buttons remain as a way out.
        dialog.setCancelable(false)
    }
}
