/*
 * Wraps a given SubSectionLongClickHandler as a (ViewHolder, SubSectionItem) function that
 * forwards both arguments to it unchanged.
 */
package com.bralador.configapp.fragments

import androidx.recyclerview.widget.RecyclerView

import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

private class BmBindLongClick(val longClick: SubSectionLongClickHandler) : (RecyclerView.ViewHolder, SubSectionItem) -> Unit {
    override fun invoke(viewHolder: RecyclerView.ViewHolder, subSectionItem: SubSectionItem) {
        longClick(viewHolder, subSectionItem)
    }
}
