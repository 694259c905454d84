package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
* Generated class containing the typesafe arguments needed to access the argument map for [com.bralador.configapp.fragments.AddNoteFragment].
*
* @param projectId Passed in order to get the current project
*/
data class AddNoteFragmentArgs (
/**
* Passed in order to get the current project
*/
val projectId: Long

) : NavArgs  {

fun toBundle() = Bundle().apply {
        this.putLong("projectId", this@AddNoteFragmentArgs.projectId)
        
    }
    
    companion object {
        
            @JvmStatic
            fun fromBundle(bundle: Bundle) : AddNoteFragmentArgs {
                
            
                // The class loader is set before any value is read from the bundle.
                bundle.classLoader = AddNoteFragmentArgs::class.java.classLoader
                // projectId has no default value, so every caller must supply it. -1 is the value
                // AddNoteFragment treats as no project.
                if (!bundle.containsKey("projectId")) {
                    throw IllegalArgumentException("Required argument \"projectId\" is missing and does not have an android:defaultValue")
                }

                val projectId : Long
                bundle.apply {
                    projectId = bundle.getLong("projectId")
                }

            return AddNoteFragmentArgs(projectId)
        }
            
    }
}
