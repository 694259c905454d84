package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ConfigureFragmentArgs(val projectId: Long) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConfigureFragmentArgs {
            // Bundle uses this class loader when it unparcels its contents.
            bundle.classLoader = ConfigureFragmentArgs::class.java.classLoader
            val __projectId : Long
            // projectId has no default, so a missing key fails here instead of getLong quietly
            // returning 0.
            if (bundle.containsKey("projectId")) {
                __projectId = bundle.getLong("projectId")
            } else {
                throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
            }
            return ConfigureFragmentArgs(__projectId)
        }
    }
}
