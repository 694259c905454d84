/*
 * Carries the text preview's two optional navigation arguments, a file and a text buffer, and
 * converts them to and from a Bundle under the keys "textFile" and "text". toBundle writes each
 * value by whichever of Parcelable or Serializable its type implements. fromBundle reads the same
 * keys back and leaves any absent key null.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.File
import java.io.Serializable

data class TextPreviewFragmentArgs(
    val textFile: File? = null,
    val text: StringBuilder? = null
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // java.io.File is Serializable and not Parcelable, so this takes the second branch. A null
        // textFile is still stored as a null entry under its key.
        if (Parcelable::class.java.isAssignableFrom(File::class.java)) {
            result.putParcelable("textFile", this.textFile as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(File::class.java)) {
            result.putSerializable("textFile", this.textFile as Serializable?)
        }
        if (Parcelable::class.java.isAssignableFrom(StringBuilder::class.java)) {
            result.putParcelable("text", this.text as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(StringBuilder::class.java)) {
            result.putSerializable("text", this.text as Serializable?)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): TextPreviewFragmentArgs {
            // The bundle is given this class's loader before its values are read back.
            bundle.setClassLoader(TextPreviewFragmentArgs::class.java.classLoader)
            val textFile: File?
            if (bundle.containsKey("textFile")) {
                if (Parcelable::class.java.isAssignableFrom(File::class.java) ||
                    Serializable::class.java.isAssignableFrom(File::class.java)) {
                    textFile = bundle.get("textFile") as File?
                } else {
                    // Both File and StringBuilder implement Serializable, so neither exception
                    // branch is reached for these types.
                    throw UnsupportedOperationException(File::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                textFile = null
            }
            val text: StringBuilder?
            if (bundle.containsKey("text")) {
                if (Parcelable::class.java.isAssignableFrom(StringBuilder::class.java) ||
                    Serializable::class.java.isAssignableFrom(StringBuilder::class.java)) {
                    text = bundle.get("text") as StringBuilder?
                } else {
                    throw UnsupportedOperationException(StringBuilder::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                text = null
            }
            return TextPreviewFragmentArgs(textFile, text)
        }
    }
}
