/*
 * Converts the fragment's one required argument, a ThorApplicationParametersWrapper, to and from a
 * Bundle under the key "parametersWrapper". toBundle stores it as a Parcelable or a Serializable,
 * depending on which interface the class implements, and throws if it implements neither.
 * fromBundle sets the class loader and then reads the key back, throwing IllegalArgumentException
 * when the key is absent or its value is null. Both sides must keep the same key string.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import java.io.Serializable

data class ConnectivityParametersFragmentArgs(
    val parametersWrapper: ThorApplicationParametersWrapper
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a class implementing both interfaces is stored as a
        // Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ThorApplicationParametersWrapper::class.java)) {
            result.putParcelable("parametersWrapper", this.parametersWrapper as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ThorApplicationParametersWrapper::class.java)) {
            result.putSerializable("parametersWrapper", this.parametersWrapper as Serializable)
        } else {
            throw UnsupportedOperationException(ThorApplicationParametersWrapper::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ConnectivityParametersFragmentArgs {
            // Lets the bundle unmarshal app classes, which it could not resolve with its default
            // loader.
            bundle.setClassLoader(ConnectivityParametersFragmentArgs::class.java.classLoader)
            val __parametersWrapper : ThorApplicationParametersWrapper?
            if (bundle.containsKey("parametersWrapper")) {
                if (Parcelable::class.java.isAssignableFrom(ThorApplicationParametersWrapper::class.java) ||
                        Serializable::class.java.isAssignableFrom(ThorApplicationParametersWrapper::class.java)) {
                    // bundle.get returns the value whether it was stored as a Parcelable or a
                    // Serializable.
                    __parametersWrapper =
                            bundle.get("parametersWrapper") as ThorApplicationParametersWrapper?
                } else {
                    throw UnsupportedOperationException(ThorApplicationParametersWrapper::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key can be present but hold null, so containsKey alone does not guarantee a
                // value.
                if (__parametersWrapper == null) {
                    throw IllegalArgumentException("Argument \"parametersWrapper\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"parametersWrapper\" is missing and does not have an android:defaultValue")
            }
            return ConnectivityParametersFragmentArgs(__parametersWrapper)
        }
    }
}
