package com.bralador.configapp.fragments

import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

/**
 * Click action of the BM, IOM and CCM sections. Their rows act through the long-click handler, so a
 * plain click does nothing; this is NoOpSubSectionClick under the name those binders use.
 */
internal val SubSectionClickHandler: (RecyclerView.ViewHolder, SubSectionItem) -> Unit = NoOpSubSectionClick
