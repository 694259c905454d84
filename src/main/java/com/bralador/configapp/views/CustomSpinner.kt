/*
 * A spinner that reports its dropdown opening and closing through onStateChanged. performClick
 * reports true and marks an open in progress. The next time the view's window regains focus, the
 * mark is cleared and false is reported. The constructors only forward to the matching
 * AppCompatSpinner ones.
 */
package com.bralador.configapp.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class CustomSpinner : AppCompatSpinner {

    var onStateChanged : (status: Boolean) -> Unit = {}
    private var openInitiated = false

    constructor(context: Context) : super(context)
    constructor(context: Context, mode: Int) : super(context, mode)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, mode: Int) : super(context, attrs, defStyleAttr, mode)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, mode: Int, popupTheme: Resources.Theme?) : super(context, attrs, defStyleAttr, mode, popupTheme)

    override fun performClick(): Boolean {
        // Set before super.performClick, so the flag is already in place when the popup takes
        // focus.
        openInitiated = true
        onStateChanged(true)
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // The flag keeps focus gains that don't follow a click, such as returning to the screen,
        // from reporting a close.
        if (openInitiated && hasWindowFocus) {
            openInitiated = false
            onStateChanged(false)
        }
    }
}
