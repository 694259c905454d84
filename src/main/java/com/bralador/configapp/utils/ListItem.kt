/*
 * Contract for list rows: title, label and a drawable icon resource.
 */
package com.bralador.configapp.utils

import androidx.annotation.DrawableRes

interface ListItem {
    fun getTitle(): String
    fun getLabel(): String
    @DrawableRes
    fun getIconResId(): Int
}
