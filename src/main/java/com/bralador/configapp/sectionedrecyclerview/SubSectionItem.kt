/*
 * Contract for sub-section rows: each supplies a description string.
 */
package com.bralador.configapp.sectionedrecyclerview

interface SubSectionItem {
    val description:String
}
