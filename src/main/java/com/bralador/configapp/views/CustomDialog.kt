/*
 * Builds a framed dialog from a CustomDialogConfig. The constructor inflates a base layout that
 * subclasses can replace, puts the config's main view into the content frame, and then shows,
 * hides or fills the icons, divider, title and bottom buttons according to the config. After that
 * setup, onViewCreated receives the dialog and its root view for any extra changes. show() sets
 * the window to 90% of the screen width. A CommDialog gets a fixed height of 1.45 times that
 * width, and any other dialog wraps its content, which matches the layout height changes made in
 * the constructor.
 */
package com.bralador.configapp.views

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams

import com.bralador.configapp.R
import com.bralador.configapp.dialogs.CommDialog
import com.google.android.material.card.MaterialCardView

open class CustomDialog(context: Context, private val config: CustomDialogConfig) : Dialog(context) {

    init {
        // The layout ID comes from an open function called during init, so an override must not
        // rely on the subclass's own properties, which are not yet initialized at this point.
        setContentView(getBaseCustomDialogLauoutId())
        findViewById<FrameLayout>(R.id.dialog_custom_content_frame).addView(config.mainView)

        // A missing icon is made INVISIBLE rather than GONE, so it still keeps its space in the
        // layout.
        if (config.leftIcon != null) {
            findViewById<ImageView>(R.id.dialog_custom_left_icon).setImageDrawable(config.leftIcon)
        } else {
            findViewById<ImageView>(R.id.dialog_custom_left_icon).visibility = View.INVISIBLE
        }
        if (config.infoIcon != null) {
            findViewById<ImageView>(R.id.dialog_custom_info_icon).setImageDrawable(config.infoIcon)
            // onInfoClicked is read from the config at tap time, and a null callback makes the tap
            // do nothing.
            findViewById<ImageView>(R.id.dialog_custom_info_icon).setOnClickListener {
                config.onInfoClicked?.invoke()
            }
        } else {
            findViewById<ImageView>(R.id.dialog_custom_info_icon).visibility = View.INVISIBLE
        }
        if (config.closeIcon != null) {
            findViewById<ImageView>(R.id.dialog_custom_close_icon).setImageDrawable(config.closeIcon)
            findViewById<ImageView>(R.id.dialog_custom_close_icon).setOnClickListener {
                dismiss()
            }
        } else {
            findViewById<ImageView>(R.id.dialog_custom_close_icon).visibility = View.INVISIBLE
        }

        findViewById<View>(R.id.dialog_custom_top_divider).visibility = if (config.showTitleDivider) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        config.title?.also {
            findViewById<TextView>(R.id.dialog_custom_title).text = it
        }
        config.titleAlignment?.also {
            findViewById<TextView>(R.id.dialog_custom_title).textAlignment = it
        }

        // Buttons are added in list order, and an empty list hides the bar with GONE so it takes
        // no space.
        if (config.bottomButtons.isEmpty().not()) {
            config.bottomButtons.forEach {
                findViewById<BottomButtonBarView>(R.id.dialog_custom_buttons_frame).addButton(it)
            }
        } else {
            findViewById<BottomButtonBarView>(R.id.dialog_custom_buttons_frame).visibility = View.GONE
        }

        // onViewCreated runs after all config-driven setup, but the height changes below run after
        // it and override any height it sets on these views.
        config.onViewCreated?.invoke(this, findViewById<ConstraintLayout>(R.id.dialog_custom_root))
        // Outside CommDialog the card and its content wrap their content height
        if(this !is CommDialog) {
            findViewById<MaterialCardView>(R.id.dialog_custom_card).updateLayoutParams { height = WRAP_CONTENT }
            findViewById<ConstraintLayout>(R.id.dialog_custom_root).updateLayoutParams { height = WRAP_CONTENT }
            findViewById<FrameLayout>(R.id.dialog_custom_content_frame).updateLayoutParams { height = WRAP_CONTENT }
        }
    }

    /**
     * Writing to config too keeps config.title matching the text on screen.
     */
    fun setTitle(text: String) {
        config.title = text
        findViewById<TextView>(R.id.dialog_custom_title).text = text
    }

    companion object {
        fun show(context: Context, config: CustomDialogConfig) {
            CustomDialog(context, config).show()
        }
    }

    override fun show() {
        // For example, a 1080 px wide screen gives a width of 972.
        val width = (context.resources.displayMetrics.widthPixels * 0.90).toInt()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (this is CommDialog) {
            // With a width of 972, the height is 1409, since 1409.4 is truncated.
            val height = (width * (1.45)).toInt()
            window?.setLayout(width, height)
        } else {
            window?.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        }
        // The window size is set before super.show() so the dialog first appears at that size.
        super.show()
    }

    /**
     * An override must supply a layout that contains every view ID the constructor looks up.
     */
    @LayoutRes
    protected open fun getBaseCustomDialogLauoutId(): Int {
        return R.layout.dialog_custom
    }
}
