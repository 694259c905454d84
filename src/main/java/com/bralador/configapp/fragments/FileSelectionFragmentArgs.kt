/*
 * Carries three navigation arguments between destinations by writing them into a Bundle and
 * reading them back: a root folder, a file extension and an observable key. toBundle and
 * fromBundle must use the same keys, "rootFolder", "extension" and "observableKey", or the reading
 * side fails. Every argument is required and non-null, so fromBundle throws
 * IllegalArgumentException for a Bundle that lacks any of them.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.File
import java.io.Serializable

/**
 * The JvmName annotations fix the getter names Java callers see as getRootFolder, getExtension and
 * getObservableKey.
 */
data class FileSelectionFragmentArgs(
    @get:JvmName("getRootFolder")
    val rootFolder: File, 
    @get:JvmName("getExtension")
    val extension: String, 
    @get:JvmName("getObservableKey")
    val observableKey: String
) :
        NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // java.io.File implements Serializable but not Parcelable, so this check fails and the
        // folder is stored through putSerializable below; the throwing branch is reached only for
        // a type that implements neither.
        if (Parcelable::class.java.isAssignableFrom(File::class.java)) {
            result.putParcelable("rootFolder", this.rootFolder as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(File::class.java)) {
            result.putSerializable("rootFolder", this.rootFolder as Serializable)
        } else {
            throw UnsupportedOperationException(File::class.java.name +
                    " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("extension", this.extension)
        result.putString("observableKey", this.observableKey)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FileSelectionFragmentArgs {
            // Setting the class loader lets the Bundle unpack stored objects with the app's own
            // loader before any value is read.
            bundle.classLoader = FileSelectionFragmentArgs::class.java.classLoader
            val __rootFolder : File?
            if (bundle.containsKey("rootFolder")) {
                if (Parcelable::class.java.isAssignableFrom(File::class.java) ||
                        Serializable::class.java.isAssignableFrom(File::class.java)) {
                    // A key that is present but mapped to null passes containsKey, so it reaches
                    // this cast and is rejected just after.
                    __rootFolder = bundle.get("rootFolder") as File?
                } else {
                    throw UnsupportedOperationException(File::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                if (__rootFolder == null) {
                    throw IllegalArgumentException("Argument \"rootFolder\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"rootFolder\" is missing and does not have an android:defaultValue")
            }
            val __extension : String?
            if (bundle.containsKey("extension")) {
                __extension = bundle.getString("extension")
                if (__extension == null) {
                    throw IllegalArgumentException("Argument \"extension\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"extension\" is missing and does not have an android:defaultValue")
            }
            val __observableKey : String?
            if (bundle.containsKey("observableKey")) {
                __observableKey = bundle.getString("observableKey")
                if (__observableKey == null) {
                    throw IllegalArgumentException("Argument \"observableKey\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"observableKey\" is missing and does not have an android:defaultValue")
            }
            return FileSelectionFragmentArgs(__rootFolder, __extension, __observableKey)
        }
    }
}
