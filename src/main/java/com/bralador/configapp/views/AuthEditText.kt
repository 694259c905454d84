/*
 * Wraps an EditText from an inflated layout with a settable left icon and a show-password toggle
 * icon. enablePassword makes the toggle icon visible and masks the text. Each later tap on the
 * icon flips isPasswordVisible and reapplies masking through setPasswordVisibility, so the flag
 * and the field's display stay in step.
 */
package com.bralador.configapp.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralador.configapp.R

class AuthEditText : ConstraintLayout {

    val editText: EditText

    /**
     * A null context fails the !! check before anything is inflated.
     */
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context!!, attributeSet) {
        inflate(context, R.layout.view_auth_edittext, this)

        val showPassword = findViewById<ImageView>(R.id.view_auth_edittext_show_password)
        showPassword.setOnClickListener {
            // Negating the stored flag makes each tap alternate between masked and plain text.
            setPasswordVisibility(!isPasswordVisible)
        }

        editText = findViewById(R.id.view_auth_edittext_edittext)
    }

    fun setLeftIcon(icon: Drawable) {
        findViewById<ImageView>(R.id.view_auth_edittext_icon).setImageDrawable(icon)
    }

    fun enablePassword() {
        val showPassword = findViewById<ImageView>(R.id.view_auth_edittext_show_password)
        showPassword.visibility = View.VISIBLE
        // Always starts masked, whatever the toggle state was before.
        setPasswordVisibility(false)
    }

    private var isPasswordVisible = false

    /**
     * Both branches write the same inputType, so only the transformation method differs:
     * PasswordTransformationMethod masks the characters, and null shows them as typed.
     */
    private fun setPasswordVisibility(isVisible: Boolean) {
        isPasswordVisible = isVisible
        if (!isVisible) {
            findViewById<EditText>(R.id.view_auth_edittext_edittext).inputType = 0x00000081
            findViewById<EditText>(R.id.view_auth_edittext_edittext).transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            findViewById<EditText>(R.id.view_auth_edittext_edittext).inputType = 0x00000081
            findViewById<EditText>(R.id.view_auth_edittext_edittext).transformationMethod = null
        }
    }
}
