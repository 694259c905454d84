/*
 * Shows a dialog listing ListItem rows, each with an icon, a title and a divider, and reports the
 * tapped item to the caller. show inflates the list layout and, in the onViewCreated callback,
 * attaches a ListSelectionAdapter and a LinearLayoutManager to the RecyclerView. The adapter
 * passes each row its item, a last-row flag, the callback and the dialog. The view holder's click
 * handler calls the callback and then dismisses that dialog, so a single tap both selects and
 * closes.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.utils.ListItem
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

object ListSelectionDialog {
    fun show(
        context: Context,
        title: String,
        items: List<ListItem>,
        onItemSelected: (listItem: Any) -> Unit
    ) {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_list_selection, null)

        val dialogConfig = CustomDialogConfig(
            mainView = contentView,
            title = title,
            closeIcon = context.getDrawable(R.drawable.close),
            onViewCreated = { customDialog, contentLayout ->

                contentLayout.findViewById<RecyclerView>(R.id.listSelectionRecyclerView).adapter =
                    ListSelectionAdapter(customDialog, items) { listItem ->
                        onItemSelected.invoke(listItem)
                    }

                contentLayout.findViewById<RecyclerView>(R.id.listSelectionRecyclerView).layoutManager =
                    LinearLayoutManager(context)
            },
        )

        CustomDialog.show(context, dialogConfig)

    }

    class ListSelectionAdapter(
        private val dialog: CustomDialog,
        private val items: List<ListItem>,
        private val onItemClickListener: ((item: ListItem) -> Unit)
    ) :
        RecyclerView.Adapter<ListSelectionItemVH>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ListSelectionItemVH =
            ListSelectionItemVH(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_popup_dialog, parent, false)
            )

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ListSelectionItemVH, position: Int) {
            holder.bind(
                dialog,
                items[position],
                items.lastIndex == position,
                onItemClickListener
            )
        }
    }

    class ListSelectionItemVH(view: View) :
        RecyclerView.ViewHolder(view) {

        /**
         * Views are looked up once per holder and reused on every bind as RecyclerView recycles
         * the row.
         */
        private val icon = view.findViewById<AppCompatImageView>(R.id.item_popup_icon)
        private val label = view.findViewById<AppCompatTextView>(R.id.item_popup_text)
        private val divider = view.findViewById<View>(R.id.item_popup_divider)

        fun bind(
            dialog: CustomDialog,
            item: ListItem,
            lastItem: Boolean,
            onItemClickListener: ((item: ListItem) -> Unit)
        ) {
            icon.setImageResource(item.getIconResId())
            label.text = item.getTitle()
            // The listener runs before dismiss, so the caller's handler executes while the dialog
            // is still showing.
            itemView.setOnClickListener {
                onItemClickListener.invoke(item)
                dialog.dismiss()
            }
            divider.visibility = if (lastItem) View.GONE else View.VISIBLE
        }
    }


}
