/*
 * Compound view that inflates a title label and a value text view, styles them from XML attributes
 * and forwards each change of the value to an optional callback. It registers itself as the value
 * view's TextWatcher, and afterTextChanged passes the edited text to listener. setup fills in
 * title, hint and value while the listener is detached, so only later changes reach the new
 * callback. Writes through text or setText do reach whatever listener is current.
 */
package com.bralador.configapp.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bralador.configapp.R
import com.bralador.configapp.utils.visibility

class CustomTextView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs),
    TextWatcher {

    /**
     * This inflation must come before the title and textView initializers, because Kotlin runs
     * initializers in declaration order and findViewById needs the inflated children.
     */
    init {
        inflate(context, R.layout.view_custom_text_view, this)
    }

    val title: TextView = findViewById(R.id.view_custom_text_title)
    val textView: TextView = findViewById(R.id.view_custom_text_value)
    var listener: ((Editable?) -> Unit)? = null

    init {
        textView.addTextChangedListener(this)

        @Suppress("UNUSED_VARIABLE")
        val res = context.resources
        val arr = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.CustomEditTextView,
            0, 0
        )
        // The block runs only when the XML sets at least one attribute of this styleable;
        // otherwise the title's text, colour, caps and padding keep the layout's values.
        if (arr.indexCount > 0) {
            arr.getText(0)?.let { text ->
                findViewById<TextView>(R.id.view_custom_text_title).text = text
            }
            val titleColor = arr.getColor(
                2,
                ContextCompat.getColor(context, R.color.custom_edit_text_title_color)
            )
            findViewById<TextView>(R.id.view_custom_text_title).setTextColor(titleColor)

            // Caps defaults to true and applies to both the title and the value.
            arr.getBoolean(1, true).let { caps ->
                findViewById<TextView>(R.id.view_custom_text_title).isAllCaps = caps
                findViewById<TextView>(R.id.view_custom_text_value).isAllCaps = caps
            }
            // Only the title's left padding changes; the other three sides keep their current
            // values.
            arr.getDimension(3, 0f).let { px ->
                findViewById<TextView>(R.id.view_custom_text_title).setPadding(
                    px.toInt(),
                    findViewById<TextView>(R.id.view_custom_text_title).paddingTop,
                    findViewById<TextView>(R.id.view_custom_text_title).paddingRight,
                    findViewById<TextView>(R.id.view_custom_text_title).paddingBottom
                )
            }
        }
        arr.recycle()
    }

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
        }

    fun setShowValueLabel(isShown: Boolean) {
        findViewById<TextView>(R.id.view_custom_text_title).visibility =
            isShown.visibility
    }

    fun setText(txt: String) {
        textView.text = txt
    }

    fun setup(
        title: String,
        hint: String,
        currentValue: String? = null,
        textChangedListener: ((Editable?) -> Unit)? = null
    ) {
        // The listener is cleared first so that filling in the value below does not trigger
        // afterTextChanged into either the previous or the new callback.
        listener = null
        findViewById<TextView>(R.id.view_custom_text_title).text = title
        findViewById<TextView>(R.id.view_custom_text_value).hint = hint
        findViewById<TextView>(R.id.view_custom_text_value).text = currentValue ?: ""
        listener = textChangedListener
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {
        listener?.invoke(s)
    }
}
