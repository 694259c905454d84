/*
 * Holds the required projectId argument for the validation screen and converts it to and from a
 * Bundle under the key "projectId".
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class ValidationFragmentArgs(
  val projectId: Long
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putLong("projectId", this.projectId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): ValidationFragmentArgs {
      bundle.classLoader = ValidationFragmentArgs::class.java.classLoader
      val __projectId : Long
      // The key has to be checked first because getLong returns 0 for a missing key, which could
      // not be told apart from a real id of 0. When the key is absent, an IllegalArgumentException
      // is thrown instead of using a default.
      if (bundle.containsKey("projectId")) {
        __projectId = bundle.getLong("projectId")
      } else {
        throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
      }
      return ValidationFragmentArgs(__projectId)
    }
  }
}
