/*
 * Wraps a title label and an edit field, inflated from one layout, into a labelled text input that
 * is styled from XML attributes and reports every edit to an optional callback. The init blocks
 * and property initializers run in declaration order. Inflating first lets title and editText find
 * their children. The second block then registers this view as the field's TextWatcher and applies
 * styling. afterTextChanged forwards each change to listener, and setup detaches the listener
 * while it sets its own text. Saved state is handled for the container only, not per child.
 */
package com.bralador.configapp.views

import android.content.Context
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bralador.configapp.R
import com.bralador.configapp.utils.visibility

class CustomEditTextView(context: Context, attrs: AttributeSet): ConstraintLayout(context, attrs), TextWatcher {
    init {
        // Must stay before the title and editText initializers, which look up children that exist
        // only after this inflate.
        inflate(context, R.layout.view_custom_edit_text, this)
    }

    val title = findViewById<TextView>(R.id.view_custom_edit_text_title)
    val editText = findViewById<EditText>(R.id.view_custom_edit_text_edit)
    var listener : ((Editable)->Unit)? = null

    init {
        editText.addTextChangedListener(this)

        val resources = context.resources
        // Attributes are read by position in the CustomEditTextView styleable: 0 is text for both
        // title and hint, 1 the all-caps flag, 2 the title colour and 3 the left indent.
        val customAttributes = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomEditTextView,0,0)
        val indexCount = customAttributes.indexCount
        // When no custom attribute is given in XML, none of the colour, caps or indent settings
        // below are applied, so the layout's own values stay.
        if (indexCount>0) {
            customAttributes.getText(0)?.also {
                findViewById<TextView>(R.id.view_custom_edit_text_title).text = it
                findViewById<EditText>(R.id.view_custom_edit_text_edit).hint = it
            }

            val titleColor = customAttributes.getColor(2,ContextCompat.getColor(context,R.color.custom_edit_text_title_color))
            val capitals = customAttributes.getBoolean(1,true)
            val indentMargin = customAttributes.getDimension(3,0f)

            findViewById<TextView>(R.id.view_custom_edit_text_title).apply {
                setTextColor(titleColor)
                isAllCaps = capitals
                // The indent becomes left padding of the title only; the field is not shifted.
                // Example: a dimension of 12.7px becomes 12 after toInt.
                setPadding(indentMargin.toInt(),paddingTop,paddingRight,paddingBottom)
            }
            findViewById<EditText>(R.id.view_custom_edit_text_edit).apply {
                isAllCaps = capitals
            }


        }
        customAttributes.recycle()


    }



    fun setText(txt : String) {
        editText.setText(txt)
    }

    fun setShowValueLabel( isShown: Boolean) {
        findViewById<TextView>(R.id.view_custom_edit_text_title).apply {
            visibility = isShown.visibility
        }
    }

    /**
     * Only this container's own state is stored; children are not saved under their ids, so
     * several of these views sharing inner ids don't restore each other's text.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    fun getText() : Editable {
        return editText.text
    }

    fun setText(value : Editable) {
        editText.setText(value)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Fires for setText calls as well as typing, since both go through the field's watcher.
     */
    override fun afterTextChanged(s: Editable) {
        listener?.invoke(s)
    }

    fun setup(title: String, hint: String, currentValue : String? = null, textChangedListener : ((Editable)->Unit)? = null) {
        // Clearing first keeps the setText below from reporting the preset value to either the old
        // or the new listener.
        listener = null
        findViewById<TextView>(R.id.view_custom_edit_text_title).text = title
        findViewById<EditText>(R.id.view_custom_edit_text_edit).hint = hint
        // A null current value empties the field.
        findViewById<EditText>(R.id.view_custom_edit_text_edit).setText( currentValue ?: "")
        listener = textChangedListener
    }
}
