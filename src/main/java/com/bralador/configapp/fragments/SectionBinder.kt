/*
 * Binds a section row by choosing the binding data whose item type equals the row's view type. It
 * then gives the holder a mutable copy of the item's sub-section list.
 */
package com.bralador.configapp.fragments

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.sectionedrecyclerview.SectionViewHolder
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

internal class SectionBinder(
        private val bmItemType: Int,
        private val bmBindData: SectionViewHolder.BindingData,
        private val iomItemType: Int,
        private val iomBindData: SectionViewHolder.BindingData,
        private val ccmItemType: Int,
        private val ccmBindData: SectionViewHolder.BindingData,
) : (RecyclerView.ViewHolder, Int, Int, Any) -> Unit {
    override fun invoke(viewHolder: RecyclerView.ViewHolder, position: Int, viewType: Int, item: Any) {
        // Throws ClassCastException if the holder is not a SectionViewHolder.
        val sectionViewHolder = (viewHolder as SectionViewHolder)
        // Branches are tried in order, so if two item types are equal the earlier one wins. A view
        // type matching none skips bind but still sets the items.
        when (viewType) {
            bmItemType -> sectionViewHolder.bind(bmBindData)
            iomItemType -> sectionViewHolder.bind(iomBindData)
            ccmItemType -> sectionViewHolder.bind(ccmBindData)
        }
        // The cast checks only that item is a List; its element type is unchecked.
        sectionViewHolder.setSubSectionItems((item as List<SubSectionItem>).toMutableList())
    }
}
