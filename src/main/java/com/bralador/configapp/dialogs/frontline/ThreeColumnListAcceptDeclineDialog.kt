/*
 * Shows a modal dialog that lists three parallel string columns row by row, with an accept and a
 * decline button at the bottom. show inflates the content layout, describes both buttons as
 * ButtonConfig entries keyed by view ids, and passes them with an onViewCreated callback to
 * CustomDialog.show. That callback attaches ThreeColumnAdapter to the RecyclerView; the adapter
 * creates ThreeColumnItemVH rows and binds the values at the same index from each list. The
 * callback also attaches click listeners that run the caller's callback and then dismiss. The ids
 * given to ButtonConfig must match the ids looked up in the callback, or the listeners land on the
 * wrong button or none.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.views.ButtonConfig
import com.bralador.configapp.views.CustomButton
import com.bralador.configapp.views.CustomButtonBackground
import com.bralador.configapp.views.CustomDialog
import com.bralador.configapp.views.CustomDialogConfig

object ThreeColumnListAcceptDeclineDialog {
    /**
     * The first column alone sets the row count, so itemsColumn2 and itemsColumn3 need at least as
     * many entries; with sizes 3, 3 and 2, binding row index 2 reads itemsColumn3[2] and throws
     * IndexOutOfBoundsException.
     */
    fun show(
        context: Context,
        title: String,
        itemsColumn1 : List<String>,
        itemsColumn2 : List<String>,
        itemsColumn3 : List<String>,
        onnAccept: () -> Unit,
        onDecine: () -> Unit,
    ) {
        // 1. Create the dialog content view
        val dialogContentView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_three_column_list, null)

        // 2. Prepare buttons
        val buttons = listOf(
            ButtonConfig(
                icon = context.getDrawable(R.drawable.ic_check),
                tint = ContextCompat.getColor(context, R.color.white),
                type = CustomButtonBackground.BLUE,
                id = R.id.dialog_content_configure_connect_to_connect_btn
            ),
            ButtonConfig(
                icon = context.getDrawable(R.drawable.close),
                tint = ContextCompat.getColor(context, R.color.c5),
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
                contentView.findViewById<RecyclerView>(R.id.threeColumnRecyclerView).adapter =
                    ThreeColumnAdapter(dialog ,itemsColumn1,itemsColumn2,itemsColumn3)

                contentView.findViewById<RecyclerView>(R.id.threeColumnRecyclerView).layoutManager =
                    LinearLayoutManager(context)

                // Decline button click
                contentView.findViewById<CustomButton>(R.id.dialog_content_configure_connect_to_pause_btn)
                    .setOnClickListener {
                        // The caller's callback runs before dismiss, so it still sees the dialog
                        // open; if it throws, dismiss is not reached.
                        onDecine()
                        dialog.dismiss()
                    }

                // Accept button click
                contentView.findViewById<CustomButton>(R.id.dialog_content_configure_connect_to_connect_btn)
                    .setOnClickListener {
                        // Same order as the decline button: onnAccept runs first, then the dialog
                        // is dismissed.
                        onnAccept()
                        dialog.dismiss()
                    }
            }
        )

        // 4. Show the dialog
        CustomDialog.show(context, dialogConfig)
    }

    /**
     * Looks up the three text views once per inflated row, so rebinding a recycled row on scroll
     * only sets text.
     */
    class ThreeColumnItemVH(view: View): RecyclerView.ViewHolder(view) {
        private val c1TV = view.findViewById<AppCompatTextView>(R.id.item_three_column_text_c1)
        private val c2TV = view.findViewById<AppCompatTextView>(R.id.item_three_column_text_c2)
        private val c3TV = view.findViewById<AppCompatTextView>(R.id.item_three_column_text_c3)

        fun bind(c1: String,c2: String,c3: String) {
            c1TV.text = c1
            c2TV.text = c2
            c3TV.text = c3
        }
    }
    /**
     * Row i shows itemsC1[i], itemsC2[i] and itemsC3[i] side by side.
     */
    class ThreeColumnAdapter(
        private val dialog: CustomDialog,
        private val itemsC1 : List<String>,
        private val itemsC2 : List<String>,
        private val itemsC3 : List<String>,
    ) : RecyclerView.Adapter<ThreeColumnItemVH>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreeColumnItemVH {
            // The parent is passed so the item layout's layout params resolve against the
            // RecyclerView, while attachToRoot is false because RecyclerView adds the row itself.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_three_column_dialog, parent, false)
            return  ThreeColumnItemVH(view)
        }

        override fun getItemCount(): Int {
            // An empty itemsC1 gives no rows even if the other lists have entries, and entries in
            // itemsC2 or itemsC3 past itemsC1.size are never shown.
            return itemsC1.size
        }

        override fun onBindViewHolder(holder: ThreeColumnItemVH, position: Int) {
            holder.bind(itemsC1[position], itemsC2[position], itemsC3[position])  // update the
            // text on the view holder
        }
    }
}
