/*
 * Settings for one CustomButton; null fields are skipped, and id defaults to a newly generated
 * view id.
 */
package com.bralador.configapp.views

import android.graphics.drawable.Drawable
import android.view.View

data class ButtonConfig(
    val icon: Drawable? = null,
    val tint: Int? = null,
    val text: String? = null,
    val type: CustomButtonBackground? = null,
    val id: Int = View.generateViewId()
)
