/*
 * Carries the one required File argument for the preview screen and converts it to and from a
 * Bundle. toBundle picks its storage call by checking at runtime which interface File implements.
 * fromBundle needs the key to be present, reads the value back as a File, and rejects a missing
 * key or a null value with IllegalArgumentException.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import java.io.File
import java.io.Serializable

/**
* Generated class containing the typesafe arguments needed to access the argument map for [com.bralador.configapp.fragments.BmlFilePreviewFragment].
*
* @param bmlFile The BmlFile to preview
*/
data class BmlFilePreviewFragmentArgs (
/**
* The BmlFile to preview
*/
val bmlFile: File

) : NavArgs  {

fun toBundle() = Bundle().apply {
        // java.io.File implements Serializable but not Parcelable, so this check fails and the
        // putSerializable branch below is taken.
        if (Parcelable::class.java.isAssignableFrom(File::class.java)) {
this.putParcelable("bmlFile", this@BmlFilePreviewFragmentArgs.bmlFile as Parcelable)
        }else if (Serializable::class.java.isAssignableFrom(File::class.java)) {
this.putSerializable("bmlFile", this@BmlFilePreviewFragmentArgs.bmlFile as Serializable)
    } else {
throw UnsupportedOperationException(File::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
    }
    }
    
    companion object {
        
            @JvmStatic
            fun fromBundle(bundle: Bundle) : BmlFilePreviewFragmentArgs {
                
            
                // The class loader is set before any read, so the stored File can be rebuilt with
                // this app's classes.
                bundle.classLoader = BmlFilePreviewFragmentArgs::class.java.classLoader
                if (!bundle.containsKey("bmlFile")) {
                    throw IllegalArgumentException("Required argument \"bmlFile\" is missing and does not have an android:defaultValue")
                }

                val bmlFile : File?
                if (Parcelable::class.java.isAssignableFrom(File::class.java) || Serializable::class.java.isAssignableFrom(File::class.java)) {
                    // The cast is to File? so that a stored null gets through here and is rejected
                    // by the check below.
                    bmlFile = bundle.get("bmlFile") as File?
                } else {
                    throw UnsupportedOperationException(File::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // containsKey is true even when null was stored under the key, so null needs its
                // own check.
                if (bmlFile == null) {
                    throw IllegalArgumentException("Argument \"bmlFile\" is marked as non-null but was passed a null value.")
                }
                
            return BmlFilePreviewFragmentArgs(bmlFile)
        }
            
    }
}
