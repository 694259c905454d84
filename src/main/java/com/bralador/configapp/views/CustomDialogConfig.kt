/*
 * Holds the settings CustomDialog reads in its constructor, and only mainView must be given.
 */
package com.bralador.configapp.views

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

/**
 * Fields are var, but after the dialog is built only title, through setTitle, and onInfoClicked,
 * read at each tap, reach the views.
 */
data class CustomDialogConfig(
    val mainView: View,
    var leftIcon: Drawable? = null,
    var title: String? = null,
    var titleAlignment: Int? = null,
    var closeIcon: Drawable? = null,
    var infoIcon: Drawable? = null,
    var onInfoClicked: (() -> Unit)? = null,
    var showTitleDivider: Boolean = true,
    var bottomButtons: List<ButtonConfig> = emptyList(),
    var onViewCreated: ((customDialog: CustomDialog, dialogRootView: ViewGroup) -> Unit)? = null
)
