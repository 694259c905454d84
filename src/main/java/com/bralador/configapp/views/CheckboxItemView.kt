/*
 * Shows a checkbox beside a title and a help icon, all inflated from a layout, and forwards clicks
 * to two replaceable callbacks. The title comes either from the first attribute of the
 * WithTitleView styleable or from setTitle. The checked state is read and written directly on the
 * inner checkbox rather than kept in a field of its own.
 */
package com.bralador.configapp.views

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralador.configapp.R

class CheckboxItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var onHelpClickListener: () -> Unit = { }
    var onCheckboxClicked: (Boolean) -> Unit = {}

    init {
        inflate(context, R.layout.view_checkbox_item, this)
        this.findViewById<AppCompatCheckBox>(R.id.view_checkbox_item_checkbox).setOnClickListener {
            // The state is read after the click has toggled the box, so the callback receives the
            // new value.
            onCheckboxClicked.invoke(findViewById<AppCompatCheckBox>(R.id.view_checkbox_item_checkbox).isChecked)
        }
        this.findViewById<ImageView>(R.id.view_checkbox_item_help)
            .setOnClickListener {
                onHelpClickListener.invoke()
            }

        // Without an attribute set, such as when built in code, no title is applied here.
        if (attrs != null) {
            val attributes =
                context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.WithTitleView,
                    0, 0
                )

            // indexCount counts only the attributes actually set, and getString(0) reads index 0
            // of WithTitleView, so a missing or null value leaves the title unchanged.
            if (attributes.indexCount > 0) {
                val title =
                    attributes.getString(0)
                if(title != null) {
                    setTitle(title)
                }
            }
            // The TypedArray must be recycled after use, and the title has already been copied out
            // of it.
            attributes.recycle()
        }
    }

    var isChecked: Boolean
        get() = findViewById<AppCompatCheckBox>(R.id.view_checkbox_item_checkbox).isChecked
        set(value) {
            findViewById<AppCompatCheckBox>(R.id.view_checkbox_item_checkbox).isChecked = value
        }

    /**
     * Unlike onCheckboxClicked, this listener also fires on programmatic changes, including
     * setting isChecked.
     */
    fun setOnCheckedChangeListener(listener: (buttonView: CompoundButton, isChecked: Boolean) -> Unit) {
        this.findViewById<AppCompatCheckBox>(R.id.view_checkbox_item_checkbox).setOnCheckedChangeListener { compoundButton, isChecked ->
            listener.invoke(compoundButton, isChecked)
        }
    }

    // Child view states are not saved or restored separately, only this view's own state.
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
        dispatchFreezeSelfOnly(container)
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
        dispatchThawSelfOnly(container)
    }

    fun setTitle(titleRes: Int) {
        findViewById<TextView>(R.id.view_checkbox_item_text).setText(titleRes)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.view_checkbox_item_text).text = title
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, so the title does not shift; disableCheckbox
     * works the same way.
     */
    fun disableInfo() {
        findViewById<ImageView>(R.id.view_checkbox_item_help).visibility = View.INVISIBLE
    }

    fun disableCheckbox() {
        findViewById<AppCompatCheckBox>(R.id.view_checkbox_item_checkbox).visibility = View.INVISIBLE
    }
}
