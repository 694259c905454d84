/*
 * Holds the form screen's projectId argument and converts it to and from a Bundle under the key
 * "projectId", defaulting to -1 when the key is absent.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class FarmProfileFormFragmentArgs(val projectId: Long = -1L) : NavArgs {
    fun toBundle() = Bundle().apply {
        putLong("projectId", this@FarmProfileFormFragmentArgs.projectId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FarmProfileFormFragmentArgs {
            bundle.classLoader = FarmProfileFormFragmentArgs::class.java.classLoader
            val __projectId : Long
            // The key is checked first because getLong returns 0 for a missing key, not -1.
            if (bundle.containsKey("projectId")) {
                __projectId = bundle.getLong("projectId")
            } else {
                __projectId = -1L
            }
            return FarmProfileFormFragmentArgs(__projectId)
        }
    }
}
