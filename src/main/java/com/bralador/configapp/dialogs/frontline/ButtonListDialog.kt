/*
 * Builds and shows a dialog with a title, a visible close icon and a vertical list of buttons, one
 * per item config. The resource-title overload only resolves the string and calls the String
 * overload, which does the work. Buttons are not in the inflated layout. They are added in a
 * callback handed to CustomDialog that receives the dialog and its root view, so each button can
 * dismiss that dialog. A null or empty list gives a dialog with only the title and close icon.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.setMargins
import com.bralador.configapp.R
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

object ButtonListDialog {

    /**
     * Each item supplies the button's icon and text resources and its action, which receives the
     * clicked button view.
     */
    data class ButtonListDialogItemConfig(val iconResID: Int, val textResId: Int, val clickListener: (View) -> Unit)

    data class ButtonListDialogIconConfig(val iconResID: Int, val clickListener: (String) -> Unit)

    fun show(
        context: Context, @StringRes title: Int, buttonList: List<ButtonListDialogItemConfig>? = null
    ) = show(context, context.getString(title), buttonList)

    fun show(
        context: Context, title: String, buttonList: List<ButtonListDialogItemConfig>? = null
    ) {
        /**
         * Inflated with no parent; CustomDialog gets it through the config below.
         */
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_conetnt_button_list, null)
        val drawable = context.getDrawable(R.drawable.close)
        val content: (CustomDialog, ViewGroup) -> Unit = { dialog, customDialogView ->
            customDialogView.findViewById<ImageView>(R.id.dialog_custom_close_icon)
                .setOnClickListener {
                    // Tapping the close icon only dismisses; no item action runs.
                    dialog.dismiss()
                }

            customDialogView
                .findViewById<ImageView>(R.id.dialog_custom_close_icon)
                .visibility = View.VISIBLE

            // One full-width button per item; clicking it dismisses the dialog before running the item's action
            buttonList?.forEach { buttonListDialogConfig ->
                val buttonsLayout = customDialogView.findViewById<LinearLayout>(R.id.dialog_content_button_list_layout)
                val button = CustomButton(context)
                    .apply {
                        setImage(
                            buttonListDialogConfig.iconResID
                        )
                        setText(buttonListDialogConfig.textResId)
                        setOnClickListener {
                            // Dismissing first means the list dialog is already gone when the
                            // item's action runs.
                            dialog.dismiss()
                            buttonListDialogConfig.clickListener(it)
                        }
                    }

                val buttonParamToSet = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // This sets the same margin on all four sides, so neighbouring buttons end up
                    // two margins apart.
                    val margin = context.resources.getDimensionPixelSize(R.dimen.d4)
                    setMargins(margin)
                }

                // Buttons are appended in list order, so the first item is at the top.
                buttonsLayout.addView(button, buttonParamToSet)
            }
        }

        CustomDialog.show(
            context, CustomDialogConfig(contentView, title = title, closeIcon = drawable, onViewCreated = content)
        )
    }
}
