package com.bralador.configapp.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R

/**
 * Class that represent a viewholder for a list item having the SecondLevelItem.
 *
 * @param[itemView] the view to be bound.
 */
class ListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Companion to enable using the create() function
     */
    companion object {

        /**
         * creates a ListItemViewHolder with the default list item layout.
         * @param parent the ViewGroup that will contain this item.
         */
        fun create(parent: ViewGroup): ListItemViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(
                R.layout.view_second_level_list_item,
                parent,
                false
            )

            return ListItemViewHolder(view)
        }
    }

    val title = itemView.findViewById<TextView>(R.id.view_second_level_title)
    val rightIcon = itemView.findViewById<ImageView>(R.id.view_second_level_additional_data_image)
    val rightCheckbox = itemView.findViewById<CheckBox>(R.id.view_second_level_additional_data_checkbox)
    val rightText = itemView.findViewById<TextView>(R.id.view_second_level_additional_data_text)
    val leftIcon = itemView.findViewById<ImageView>(R.id.view_second_level_image)
    val divider = itemView.findViewById<View>(R.id.view_second_level_divider)

    /**
     * Binds the ViewHolder with an icon, a title, a divider and a click action only.
     */
    fun bind(
        @DrawableRes iconResId: Int? = null,
        titleText: String? = null,
        showDivider: Boolean = true,
        itemClickAction: ((view: View) -> Unit)? = null
    ) {
        // Passes null for every right-side option, so the item shows no right icon, text or
        // checkbox.
        bind(iconResId, titleText, showDivider, itemClickAction, null, null, null, null)
    }

    /**
     * Binds the ViewHolder with an icon on the right and a long click action.
     */
    fun bind(
        @DrawableRes iconResId: Int? = null,
        titleText: String? = null,
        showDivider: Boolean = true,
        itemClickAction: ((view: View) -> Unit)? = null,
        @DrawableRes rightIconResID: Int? = null,
        itemLongClickAction: ((view: View) -> Boolean)? = null
    ) {
        // Only this overload forwards a long click action; every other one leaves it null, which
        // clears any earlier one.
        bind(iconResId, titleText, showDivider, itemClickAction, rightIconResID, null, null, null, itemLongClickAction)
    }

    /**
     * Binds the ViewHolder with a checkbox on the right.
     */
    fun bind(
        @DrawableRes iconResId: Int? = null,
        titleText: String? = null,
        showDivider: Boolean = true,
        itemClickAction: ((view: View) -> Unit)? = null,
        isChecked: Boolean? = null,
        checkboxListener: ((view: View, isChecked: Boolean) -> Unit)? = null
    ) {
        bind(iconResId, titleText, showDivider, itemClickAction, null, null, isChecked, checkboxListener)
    }

    /**
     * Binds the ViewHolder with a text on the right.
     */
    fun bind(
        @DrawableRes iconResId: Int? = null,
        titleText: String? = null,
        showDivider: Boolean = true,
        itemClickAction: ((view: View) -> Unit)? = null,
        rightText: String? = null
    ) {
        bind(iconResId, titleText, showDivider, itemClickAction, null, rightText, null, null)
    }

    /**
     * Function to bind the ViewHolder.
     * @param iconResId the resource ID of the drawable to be shown besides the title
     * @param titleText the title of the list item
     * @param showDivider whether the divider should be shown
     * @param itemClickAction the action that should be executed when the item is clicked
     * @param rightIconResID the resource ID of a drawable to be shown on the right
     * @param rightText the text to be shown on the right
     * @param isChecked whether the checkbox is checked
     * @param checkboxListener the listener for the checkbox, if not null, the checkbox will be shown
     * @param itemLongClikcAction the action that should be executed when the item is long clicked
     */
    fun bind(
        @DrawableRes iconResId: Int? = null,
        titleText: String? = null,
        showDivider: Boolean = true,
        itemClickAction: ((view: View) -> Unit)? = null,
        @DrawableRes rightIconResID: Int? = null,
        rightText: String? = null,
        isChecked: Boolean? = null,
        checkboxListener: ((view: View, isChecked: Boolean) -> Unit)? = null,
        itemLongClikcAction: ((view: View) -> Boolean)? = null
    ) {
        divider.visibility = if (showDivider) View.VISIBLE else View.GONE

        // Every optional view is hidden and every listener cleared first, since a recycled holder
        // still shows the previous item's state.
        leftIcon.visibility = View.GONE
        rightIcon.visibility = View.GONE
        this.rightText.visibility = View.GONE
        rightCheckbox.visibility = View.GONE

        itemView.setOnClickListener(null)
        // Detach the old listener before setting isChecked, otherwise the previous item's callback
        // would fire for this item's state change.
        rightCheckbox.setOnCheckedChangeListener(null)

        isChecked?.apply {
            rightCheckbox.isChecked = isChecked
        }
        // The checkbox appears only when a listener is given; isChecked alone sets the state of a
        // hidden checkbox.
        checkboxListener?.apply {
            rightCheckbox.setOnCheckedChangeListener(checkboxListener)
            rightCheckbox.visibility = View.VISIBLE
        }

        // Right text takes precedence: when both text and rightIconResID are given, only the text
        // is shown. The checkbox may still show next to either.
        if (rightText != null) {
            this.rightText.visibility = View.VISIBLE
            this.rightText.text = rightText
        } else if (rightIconResID != null) {
            rightIcon.apply {
                visibility = View.VISIBLE
                setImageResource(rightIconResID)
            }
        }

        title.apply {
            // A null title clears the text rather than leaving the previous item's title in place.
            text = titleText ?: ""
        }

        iconResId?.apply {
            leftIcon.apply {
                visibility = View.VISIBLE
                setImageResource(iconResId)
            }
        }

        itemView.apply {

            // When no action is given this passes null, which removes any click listener from an
            // earlier bind.
            setOnClickListener(itemClickAction?.let { action ->
                View.OnClickListener { view ->
                    action(view)
                }
            })

            // The action's return value decides whether the long click is consumed.
            setOnLongClickListener(itemLongClikcAction?.let { action ->
                View.OnLongClickListener { view ->
                    action(view)
                }
            })
        }
    }
}
