/*
 * Supplies the fragment's arguments Bundle on demand, throwing IllegalStateException naming the
 * fragment when no arguments were set.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class FarmProfileFormFragmentNavArgsBundle(private val fragment: Fragment) :
    Function0<Bundle> {
    override fun invoke(): Bundle {
        val result = fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
        return result
    }
}
