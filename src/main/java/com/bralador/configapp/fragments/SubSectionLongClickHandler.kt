package com.bralador.configapp.fragments

import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

/**
 * Long-click action that the BM, IOM and CCM section binders are given; it receives the holder and
 * the pressed sub-item.
 */
internal typealias SubSectionLongClickHandler = (RecyclerView.ViewHolder, SubSectionItem) -> Unit
