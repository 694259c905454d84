/*
 * Supplies a fragment's arguments Bundle, failing with IllegalStateException when none were set
 * instead of returning null.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment

class NavArgsBundleProvider(
    private val fragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }
}
