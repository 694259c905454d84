/*
 * Passes a single required project id between navigation destinations through a Bundle under the
 * key "projectId".
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class MilkingParametersFragmentArgs(
    @get:JvmName("getProjectId")
    val projectId: Long
) :
        NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MilkingParametersFragmentArgs {
            bundle.classLoader = MilkingParametersFragmentArgs::class.java.classLoader
            val __projectId : Long
            if (bundle.containsKey("projectId")) {
                // A primitive Long cannot be null, so only a missing key is rejected; the
                // containsKey check matters because getLong alone returns 0 for an absent key.
                __projectId = bundle.getLong("projectId")
            } else {
                throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
            }
            return MilkingParametersFragmentArgs(__projectId)
        }
    }
}
