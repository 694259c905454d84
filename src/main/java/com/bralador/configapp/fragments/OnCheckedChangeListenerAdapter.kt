/*
 * Wraps a Kotlin function as a CompoundButton check-change listener, passing on the button and its
 * new checked state.
 */
package com.bralador.configapp.fragments

import android.widget.CompoundButton

class OnCheckedChangeListenerAdapter(
    private val function: (CompoundButton, Boolean) -> Unit
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        function(button, isChecked)
    }

}
