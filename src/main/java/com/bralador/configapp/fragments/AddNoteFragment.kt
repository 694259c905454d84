/*
 * Lets the user view and edit the notes text of one Realm Project. When the view is created, it
 * looks up the project by the projectId navigation argument and fills the text field with its
 * notes. The accept button writes the field's text and a new update time back to that same project
 * field, then navigates up. If no project was loaded, the button only navigates.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.views.CustomButton
import com.google.android.material.textfield.TextInputEditText

class AddNoteFragment : BaseFragment() {
    var project: Project? = null
    override val titleStringResID = R.string.fragment_add_note_toolbar_title
    private val args: AddNoteFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_add_note, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        realm.executeTransaction { transactionRealm ->
            if(args.projectId != -1L) {
                project = transactionRealm.where(Project::class.java)
                    .equalTo("id", args.projectId).findFirst()
                val text =
                    requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_text)
                text.setText(project?.notes ?: "")
            }
        }
        requireView().findViewById<CustomButton>(R.id.fragment_add_note_accept)
            .setOnClickListener {
                // Fields of a Realm-managed object may only be changed inside a write transaction.
                realm.executeTransaction {
                    project?.lastUpdateTime = System.currentTimeMillis()
                    // A null text is stored as an empty string.
                    project?.notes = requireView().findViewById<TextInputEditText>(R.id.fragment_add_note_text).text?.toString() ?: ""
                }
            navigateUp()
        }
    }
}
