package com.bralador.configapp.fragments

import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

/**
 * Click handler for skipped rows, which do nothing when pressed.
 */
internal object NoOpSubSectionClick : (RecyclerView.ViewHolder, SubSectionItem) -> Unit {
		override fun invoke(holder: RecyclerView.ViewHolder, subSectionItem: SubSectionItem) {
			// do nothing
		}
	}
