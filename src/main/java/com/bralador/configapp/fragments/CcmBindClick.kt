/*
 * Forwards a sub-section click, with its view holder and item, to SubSectionClickHandler; being
 * private, it is usable only here.
 */
package com.bralador.configapp.fragments

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

private object CcmBindClick : (RecyclerView.ViewHolder, SubSectionItem) -> Unit {
    override fun invoke(viewHolder: RecyclerView.ViewHolder, subSectionItem: SubSectionItem) {
        SubSectionClickHandler(viewHolder, subSectionItem)
    }
}
