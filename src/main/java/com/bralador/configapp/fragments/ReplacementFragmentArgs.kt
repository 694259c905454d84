/*
 * Converts the single required Long argument projectId between a Bundle and a typed object:
 * toBundle writes it under the key "projectId", and fromBundle reads it back and throws when the
 * key is absent.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ReplacementFragmentArgs(
        val projectId: Long
) : NavArgs {
    @Suppress("UNCHECKED_CAST")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReplacementFragmentArgs {
            bundle.classLoader = ReplacementFragmentArgs::class.java.classLoader
            val __projectId : Long
            // The key is checked first because getLong would otherwise quietly return 0 for a
            // missing key.
            if (bundle.containsKey("projectId")) {
                __projectId = bundle.getLong("projectId")
            } else {
                throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
            }
            return ReplacementFragmentArgs(__projectId)
        }
    }
}
