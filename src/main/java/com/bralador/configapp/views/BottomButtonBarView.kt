/*
 * Lays out buttons in a flexbox bar with a fixed background colour, giving every child the same
 * minimum width from a dimension resource. addButton builds a CustomButton from a ButtonConfig and
 * passes it through that same addView path.
 */
package com.bralador.configapp.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.bralador.configapp.R
import com.google.android.flexbox.FlexboxLayout

class BottomButtonBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    private val minWidth = resources.getDimensionPixelOffset(R.dimen.accept_decline_buttons_min_width)

    init {
        setBackgroundResource(R.color.c9)
    }

    /**
     * ViewGroup's other addView overloads delegate to this one, so every child gets minWidth
     * however it is added.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        child?.minimumWidth = minWidth
        super.addView(child, index, params)
    }

    fun addButton(config: ButtonConfig) : CustomButton {
        val button = CustomButton(context).apply {
            id = config.id
            config.text?.let { setText(it) }
            config.type?.let { setBackground(it) }
            config.icon?.let { setImage(it, config.tint) }
        }
        addView(button)
        return button
    }
}
