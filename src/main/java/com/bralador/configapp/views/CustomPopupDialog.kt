/*
 * Shows a small list menu in a dialog placed by an anchor view. show() is the only way to build
 * one. It reads the anchor's window position, creates the dialog, whose init fills a RecyclerView
 * through PopupAdapter, and moves the window there before showing it. Each row is bound by
 * PopupItemVH, which reads the item's enabled check at bind time, runs its click callback and then
 * dismisses the dialog handed down from the adapter.
 */
package com.bralador.configapp.views

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R

class CustomPopupDialog private constructor(context: Context, items: List<PopupItem>) :
    Dialog(context) {
    init {
        setContentView(R.layout.dialog_popup)
        findViewById<RecyclerView>(R.id.dialog_popup_recycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = PopupAdapter(this@CustomPopupDialog, items)
        }
    }

    data class PopupItem(val icon: Int, val label: Int, val onItemClick: ((View, PopupItem) -> Unit)? = null) {
        /**
         * Declared in the class body, so it takes no part in equals, hashCode or copy; a copy gets
         * the default that always reports enabled.
         */
        var isEnalbed: () -> Boolean = { true }

        constructor(icon: Int, label: Int, isEnalbed: () -> Boolean, onItemClick: ((View, PopupItem) -> Unit)? = null) : this(
            icon,
            label,
            onItemClick
        ) {
            this.isEnalbed = isEnalbed
        }
    }


    class PopupItemVH(view: View) : RecyclerView.ViewHolder(view) {
        val icon = view.findViewById<AppCompatImageView>(R.id.item_popup_icon)
        val label = view.findViewById<AppCompatTextView>(R.id.item_popup_text)
        val divider = view.findViewById<View>(R.id.item_popup_divider)


        fun bind(dialog: CustomPopupDialog, item: PopupItem, lastItem: Boolean) {
            // Evaluated on every bind, so the row reflects the predicate when it is shown or
            // rebound, not when the item was built.
            val isEnabled = item.isEnalbed()
            // A disabled item view doesn't handle touch clicks, so the listener below runs only
            // for enabled rows; half alpha marks the others.
            itemView.isEnabled = isEnabled
            icon.setImageResource(item.icon)
            if (isEnabled) {
                icon.alpha = 1f
                label.alpha = 1f
            } else {
                icon.alpha = .5f
                label.alpha = .5f
            }
            label.setText(item.label)
            itemView.setOnClickListener {
                item.onItemClick?.invoke(it, item)
                // Dismisses after the callback, and also when the item has no callback.
                dialog.dismiss()
            }

            divider.visibility = if (lastItem) View.GONE else View.VISIBLE
        }
    }

    class PopupAdapter(private val dialog: CustomPopupDialog, private val items: List<PopupItem>) :
        RecyclerView.Adapter<PopupItemVH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupItemVH {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_popup_dialog, parent, false)
            return PopupItemVH(view)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: PopupItemVH, position: Int) {
            // Telling bind whether this is the final row lets it hide that row's divider.
            holder.bind(dialog, items[position], position == items.lastIndex)
        }
    }


    companion object
    {
        fun show(anchor: View, items: List<PopupItem>) {
            val anchorCords = IntArray(2)
            anchor.getLocationInWindow(anchorCords)
            val context = anchor.context
            CustomPopupDialog(context, items).apply {
                window?.attributes?.apply {
                    // Top-start gravity makes x and y below offsets from the top-left corner.
                    gravity = Gravity.TOP or Gravity.START
                    x = anchorCords[0]
                    // Puts the dialog's top one anchor height above the anchor's top. Example:
                    // anchor top at 300 and height 48 gives y = 252.
                    y = anchorCords[1] - anchor.height
                }
                window?.attributes?.windowAnimations = R.style.PopupDialogAnimation
            }.show()
        }
    }
}
