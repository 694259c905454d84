/*
 * Holds the two navigation arguments for the file-collecting screen and converts them to and from
 * a Bundle under the keys "projectId" and "allowToMoveFiles". For any missing key, fromBundle
 * falls back to -1 and false, the same values as the constructor defaults, so a round trip through
 * toBundle gives back an equal object.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

data class CollectFilesFragmentArgs(
    val projectId: Long = -1L,
    val allowToMoveFiles: Boolean = false
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        result.putBoolean("allowToMoveFiles", this.allowToMoveFiles)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CollectFilesFragmentArgs {
            bundle.classLoader = CollectFilesFragmentArgs::class.java.classLoader
            val projectId: Long
            // The containsKey check is what makes -1 the default: getLong on a missing key returns
            // 0, which would read as a real project id.
            if (bundle.containsKey("projectId")) {
                projectId = bundle.getLong("projectId")
            } else {
                projectId = -1L
            }

            val allowToMoveFiles: Boolean
            if (bundle.containsKey("allowToMoveFiles")) {
                allowToMoveFiles = bundle.getBoolean("allowToMoveFiles")
            } else {
                allowToMoveFiles = false
            }

            return CollectFilesFragmentArgs(projectId, allowToMoveFiles)
        }
    }
}
