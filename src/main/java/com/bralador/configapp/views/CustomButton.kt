/*
 * Builds a horizontal button from an optional icon followed by an optional label, both created in
 * code and hidden until they are given content. Attributes from the CustomButton styleable choose
 * the background, icon, tint, text and caps, and callers such as BottomButtonBarView.addButton use
 * the same setters later. The chosen background also sets the label colour, and disabling the
 * button dims the whole view to half opacity.
 */
package com.bralador.configapp.views

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bralador.configapp.R

class CustomButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon: AppCompatImageView
    private val label: AppCompatTextView

    init {
        val paddingVertical = resources.getDimensionPixelOffset(R.dimen.button_inner_padding_vertical)
        val paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.button_inner_padding_horizontal)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        icon = AppCompatImageView(context)
        icon.adjustViewBounds = true
        val iconSize = resources.getDimensionPixelOffset(R.dimen.button_icon_size)
        icon.layoutParams = LayoutParams(iconSize, iconSize)
        // Both the icon and the label start GONE, so an unused one takes no space; setImage and
        // setText make them visible.
        icon.visibility = View.GONE
        addView(icon)

        label = AppCompatTextView(context)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        label.setTypeface(label.typeface, Typeface.BOLD)
        label.isAllCaps = true
        label.visibility = View.GONE
        addView(label)

        // For any attribute that is not set, each read below falls back to the default beside it:
        // a black tint, a BLUE background and caps on.
        val attributes =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.CustomButton,
                0, 0
            )

        val iconTint = attributes.getColor(4, Color.BLACK)
        val background = CustomButtonBackground.fromInt(
            attributes.getInt(0, CustomButtonBackground.BLUE.value)
        )
        attributes.getDrawable(1)?.let {
            setImage(it, iconTint)
        }
        // Applied even when no attribute is given, so every button gets a ripple background and a
        // matching label colour.
        setBackground(background)
        attributes.getString(2)?.let {
            setText(it)
        }
        label.isAllCaps = attributes.getBoolean(3, true)
        attributes.recycle()
    }

    override fun setEnabled(enabled: Boolean) {
        alpha = if (enabled) 1.0f else 0.5f
        super.setEnabled(enabled)
    }

    fun setAllCaps(allCaps: Boolean) {
        label.isAllCaps = allCaps
    }

    fun setImage(image: Drawable, tint: Int?) {
        icon.visibility = View.VISIBLE
        icon.setImageDrawable(image)
        // A null tint keeps any colour filter set earlier; SRC_IN paints the tint colour wherever
        // the drawable is opaque.
        tint?.let { icon.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    fun setImage(@DrawableRes img: Int) {
        icon.visibility = View.VISIBLE
        icon.setImageResource(img)
    }

    fun setImage(@DrawableRes img: Int, tint: Int?) {
        icon.visibility = View.VISIBLE
        icon.setImageResource(img)
        tint?.let { icon.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN) }
    }

    fun setBackground(bgType: CustomButtonBackground) {
        // Any value other than BLUE, that is GRAY, gets the gray ripple and the c6 text colour;
        // BLUE gets white text.
        val bgDrawable = if (bgType == CustomButtonBackground.BLUE) R.drawable.rippled_button_background else R.drawable.rippled_gray_button_background
        // The cast throws ClassCastException if the resource is not a RippleDrawable.
        background = resources.getDrawable(bgDrawable) as RippleDrawable
        label.setTextColor(if (bgType == CustomButtonBackground.BLUE) Color.WHITE else resources.getColor(R.color.c6))
    }

    /**
     * Adds a d2 end margin to the icon to separate it from the label; the margin only matters
     * while the icon is visible.
     */
    fun setText(text: String) {
        (icon.layoutParams as LayoutParams).marginEnd = resources.getDimensionPixelOffset(R.dimen.d2)
        label.visibility = View.VISIBLE
        label.text = text
    }
    fun setText(text: Int) {
        (icon.layoutParams as LayoutParams).marginEnd = resources.getDimensionPixelOffset(R.dimen.d2)
        label.visibility = View.VISIBLE
        label.setText(text)
    }
}
