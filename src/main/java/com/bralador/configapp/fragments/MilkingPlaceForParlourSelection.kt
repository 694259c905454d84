/*
 * Holds one milking place's device number, its label, and whether the user has selected it.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.sectionedrecyclerview.SubSectionItem

class MilkingPlaceForParlourSelection(
    val deviceNumber: Int,
    var isSelected: Boolean = false,
    override val description: String,
) : SubSectionItem
