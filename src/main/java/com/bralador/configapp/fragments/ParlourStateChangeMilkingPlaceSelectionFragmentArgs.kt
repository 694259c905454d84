/*
 * Passes the milking place numbers to choose from between navigation destinations through a
 * Bundle, optionally with the numbers already selected. mpNumbers is required and non-null.
 * mpNumbersSelected defaults to null.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ParlourStateChangeMilkingPlaceSelectionFragmentArgs(
    @get:JvmName("getMpNumbers")
    val mpNumbers: IntArray, 
    @get:JvmName("getMpNumbersSelected")
    val mpNumbersSelected: IntArray? = null
) :
        NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putIntArray("mpNumbers", this.mpNumbers)
        // A null array is still stored under its key, and fromBundle reads it back as null, so the
        // round trip keeps the value.
        result.putIntArray("mpNumbersSelected", this.mpNumbersSelected)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ParlourStateChangeMilkingPlaceSelectionFragmentArgs {
            bundle.classLoader = ParlourStateChangeMilkingPlaceSelectionFragmentArgs::class.java.classLoader
            val __mpNumbers : IntArray?
            if (bundle.containsKey("mpNumbers")) {
                __mpNumbers = bundle.getIntArray("mpNumbers")
                if (__mpNumbers == null) {
                    throw IllegalArgumentException("Argument \"mpNumbers\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"mpNumbers\" is missing and does not have an android:defaultValue")
            }
            val __mpNumbersSelected : IntArray?
            if (bundle.containsKey("mpNumbersSelected")) {
                // Unlike mpNumbers, a null value is accepted here, and an absent key also yields
                // null, which matches the constructor default.
                __mpNumbersSelected = bundle.getIntArray("mpNumbersSelected")
            } else {
                __mpNumbersSelected = null
            }
            return ParlourStateChangeMilkingPlaceSelectionFragmentArgs(__mpNumbers,
                    __mpNumbersSelected)
        }
    }
}
