package com.bralador.configapp.viewholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

/**
 * MilkingParameterViewHolder is a base class to set up the viewholder.
 *
 * @param itemView the itemView to be bound
 */
open class MilkingParameterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * Taken once from itemView and reused for inflating, loading strings and showing the dialog.
     */
    val context: Context = itemView.context

    /**
     * Shows an information dialog with the given help text.
     * @param helpTextResID the string resource of the help text
     */
    fun showHelpDialog(helpTextResID: Int) {
        // With a null root, the layout_ attributes on the inflated layout's root element are not
        // applied.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_content_help, null)
        val textView = view.findViewById<TextView>(R.id.dialog_content_help_text)
        // helpTextResID must be a string resource; getString throws for an ID it cannot find.
        textView.text = view.context.getString(helpTextResID)
        val dialog = CustomDialogConfig(
            mainView = view,
            title = context.getString(R.string.dialog_information_title),
            closeIcon = context.getDrawable(R.drawable.close)
        )

        CustomDialog.show(
            context, dialog
        )
    }



}
