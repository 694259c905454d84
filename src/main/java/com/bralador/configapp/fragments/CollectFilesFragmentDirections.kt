/*
 * Builds the two navigation actions that lead from the file-collecting screen to a text preview
 * and a BML-file preview. Each action pairs a navigation action id with an argument Bundle.
 * Callers use the companion factories, which return the private data classes typed only as
 * NavDirections. Each argument's class is tested at runtime for Parcelable and then Serializable
 * to choose how it is stored.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.bralador.configapp.R
import java.io.File
import java.io.Serializable

class CollectFilesFragmentDirections private constructor() {
    private data class ActionCollectFilesFragmentToTextFilePreviewFragment(
        val textFile: File? = null as File?,
        val text: StringBuilder? = null as StringBuilder?
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_collectFilesFragment_to_textFilePreviewFragment

        override fun getArguments(): Bundle {
                val result = Bundle()

                // java.io.File implements Serializable but not Parcelable, so this takes the
                // putSerializable branch. A null textFile is stored as a null entry under
                // "textFile".
                if (Parcelable::class.java.isAssignableFrom(File::class.java)) {
                    result.putParcelable("textFile", this.textFile as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(File::class.java)) {
                    result.putSerializable("textFile", this.textFile as Serializable?)
                }

                // StringBuilder is Serializable as well, so "text" is stored with putSerializable.
                // If neither check matched, the key would simply be left out of the bundle.
                if (Parcelable::class.java.isAssignableFrom(StringBuilder::class.java)) {
                    result.putParcelable("text", this.text as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(StringBuilder::class.java)) {
                    result.putSerializable("text", this.text as Serializable?)
                }

                return result
            }
    }

    private data class ActionCollectFilesFragmentToBmlFilePreviewFragment(val bmlFile: File) :
        NavDirections {
        override fun getActionId(): Int = R.id.action_collectFilesFragment_to_bmlFilePreviewFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(File::class.java)) {
                    result.putParcelable("bmlFile", this.bmlFile as Parcelable)
                } else {
                    // bmlFile is required, unlike the optional text-preview arguments. A type that
                    // can't be stored therefore throws UnsupportedOperationException instead of
                    // being silently dropped.
                    if (!Serializable::class.java.isAssignableFrom(File::class.java)) {
                        throw UnsupportedOperationException(
                            (File::class.java).getName() + " must implement Parcelable or Serializable or must be an Enum."
                        )
                    }

                    result.putSerializable("bmlFile", this.bmlFile as Serializable)
                }

                return result
            }
    }

    companion object {
        /**
         * Both parameters default to null, so calling this with no arguments still gives a bundle
         * that holds both keys with null values.
         */
        fun actionCollectFilesFragmentToTextFilePreviewFragment(
            textFile: File? = null,
            text: StringBuilder? = null
        ): NavDirections = ActionCollectFilesFragmentToTextFilePreviewFragment(textFile, text)

        fun actionCollectFilesFragmentToBmlFilePreviewFragment(bmlFile: File): NavDirections =
            ActionCollectFilesFragmentToBmlFilePreviewFragment(bmlFile)
    }
}
