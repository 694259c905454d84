/*
 * Holds the views of one sub-section row, looked up once at construction. Its bind decides only
 * whether the right-hand chevron is shown. The chevron appears, tinted black, when the item is not
 * a ConfigurationError and a click handler is supplied. Otherwise the icon is set to GONE, so it
 * takes no space in the layout.
 */
package com.bralador.configapp.sectionedrecyclerview

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.database.ConfigurationError

class SubSectionItemViewHolder(itemView:View): RecyclerView.ViewHolder(itemView) {
    /**
     * If the inflated layout lacks any of these ids, assigning the lookup result to a non-null
     * property fails when the holder is constructed.
     */
    val title: TextView = itemView.findViewById(R.id.view_second_level_title)
    val rightIcon: ImageView = itemView.findViewById(R.id.view_second_level_additional_data_image)
    val rightCheckbox: CheckBox = itemView.findViewById(R.id.view_second_level_additional_data_checkbox)
    val leftIcon: ImageView = itemView.findViewById(R.id.view_second_level_image)
    val divider: View = itemView.findViewById(R.id.view_second_level_divider)

    fun bind(item:SubSectionItem, icon:Int?, addDivider:Boolean, onItemClick: ((holder:RecyclerView.ViewHolder, item:SubSectionItem) -> Unit)?){
        if(item is ConfigurationError == false && onItemClick != null) {
            rightIcon.visibility = View.VISIBLE
            rightIcon.setImageResource(R.drawable.chevron_right)
            rightIcon.setColorFilter(PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN))
        }
        else
        {
            rightIcon.visibility = View.GONE
        }
    }
}
