/*
 * Carries the project id handed to ProjectBackupsFragment, written to and read from a Bundle under
 * the key "projectId".
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ProjectBackupsFragmentArgs(
    val projectId: Long
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putLong("projectId", this.projectId)
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProjectBackupsFragmentArgs {
            bundle.classLoader = ProjectBackupsFragmentArgs::class.java.classLoader
            val __projectId : Long
            // There is no default: a bundle without the key throws IllegalArgumentException
            // instead of yielding -1 or zero.
            if (bundle.containsKey("projectId")) {
                __projectId = bundle.getLong("projectId")
            } else {
                throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
            }
            return ProjectBackupsFragmentArgs(__projectId)
        }
    }
}
