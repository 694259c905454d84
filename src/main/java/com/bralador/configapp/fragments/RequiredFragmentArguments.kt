/*
 * Returns the fragment's argument bundle on demand, reading it again on each call instead of
 * keeping a copy.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * Supplies the fragment's arguments, failing when the fragment has none.
 */
class RequiredFragmentArguments(private val fragment: Fragment) : () -> Bundle {

    override fun invoke(): Bundle {
        val arguments = fragment.arguments
        if (arguments != null) {
            return arguments
        }
        // The message includes the fragment's toString so the failing fragment can be identified.
        val sb = StringBuilder()
        sb.append("Fragment ")
        sb.append(fragment)
        sb.append(" has null arguments")
        throw IllegalStateException(sb.toString())
    }
}
