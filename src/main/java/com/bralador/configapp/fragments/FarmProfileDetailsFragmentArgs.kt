/*
 * Carries the required projectId navigation argument for the farm profile details screen and turns
 * it into, and back out of, a Bundle under the key "projectId".
 */
package com.bralador.configapp.fragments

import android.os.Bundle

import androidx.navigation.NavArgs

data class FarmProfileDetailsFragmentArgs(val projectId: Long) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FarmProfileDetailsFragmentArgs {
            bundle.setClassLoader(FarmProfileDetailsFragmentArgs::class.java.getClassLoader())
            val projectId : Long
            // getLong would return 0 for an absent key, which looks the same as a real id of 0, so
            // the key is checked first and a missing one raises IllegalArgumentException.
            if (bundle.containsKey("projectId")) {
                projectId = bundle.getLong("projectId")
            } else {
                throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
            }
            return FarmProfileDetailsFragmentArgs(projectId)
        }
    }
}
