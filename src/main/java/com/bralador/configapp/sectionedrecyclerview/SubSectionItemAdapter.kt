/*
 * Fills a sub-section list with one row per SubSectionItem, inflated from a layout id that callers
 * may swap before holders are created. Each bind forwards the item's text and click handlers to
 * the holder. An optional listener then adjusts the row last.
 */
package com.bralador.configapp.sectionedrecyclerview

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.database.ConfigurationError
import com.bralador.configapp.viewholders.ListItemViewHolder

class SubSectionItemAdapter:RecyclerView.Adapter<ListItemViewHolder>() {
    var items:MutableList<SubSectionItem>  = mutableListOf()
    var subSectionLayoutResID:Int = R.layout.view_second_level_list_item
    var icon:Int? = null

    var onItemClick:((holder:RecyclerView.ViewHolder, item:SubSectionItem) -> Unit)? = null
    var onItemLongClick:((holder:RecyclerView.ViewHolder, item:SubSectionItem) -> Unit)? = null
    var onSubSectionItemBindListener: ((RecyclerView.ViewHolder, SubSectionItem) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        return ListItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                subSectionLayoutResID,
                parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        val item = items[position]
        // The divider flag is false only on the last row: with three items, positions 0 and 1 get
        // true and position 2 gets false. The same icon goes to every row, and ConfigurationError
        // items get null instead of the chevron drawable.
        holder.bind(icon, item.description, position != items.lastIndex, {
            onItemClick?.invoke(holder, item)
        }, if(item is ConfigurationError == false) R.drawable.chevron_right_black else null, {
            // The long click is only consumed when a listener is set
            if(onItemLongClick == null)
                false
            else {
                onItemLongClick?.invoke(holder, item)
                true
            }
        })
        // Runs after holder.bind, so whatever it sets on the row is applied on top of the
        // defaults.
        onSubSectionItemBindListener?.invoke(holder, items[position])
    }
}
