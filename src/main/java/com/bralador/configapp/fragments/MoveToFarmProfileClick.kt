/*
 * A popup-item click handler that asks the user to pick a project, then moves every selected file
 * into that project's farm files folder. Each file that is moved is dropped from the fragment's
 * list for its type. A file whose rename fails stays on disk where it was and stays in its list.
 * The adapter is refreshed once, after the loop.
 */
package com.bralador.configapp.fragments

import android.view.View
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.ListSelectionDialog
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.views.CustomPopupDialog
import io.realm.RealmResults
import java.io.File

class MoveToFarmProfileClick(
    private val fragment: CollectFilesFragment,
    private val availableProjects : RealmResults<Project>
) : (View, CustomPopupDialog.PopupItem) -> Unit {

    override fun invoke(view: View, popupItem: CustomPopupDialog.PopupItem) {
        ListSelectionDialog.show(
            fragment.requireContext(),
            fragment.getString(R.string.move_to_farm_profile),
            availableProjects
        ) {
            // The selection callback gets an untyped item, so anything that is not a Project is
            // ignored and nothing happens.
            if (it is Project) {
                val folder = DomainFileHelper.getFarmFilesFolder(it.farmName)
                if (folder != null) {
                    // perform the move
                    fragment.adapter.getAllSelectedFiles().forEach { file ->
                        if (!file.file.renameTo(File(folder, file.file.name))) return@forEach
                        // also remove the files from the list
                        when (file.type) {
                            // This branch is reached only after a successful rename, so the list
                            // matches what is now in the old location.
                            CollectFilesFragment.FILE_TYPE.BML -> fragment.bmlFilesList.remove(file)
                            CollectFilesFragment.FILE_TYPE.CP -> fragment.parametersFilesList.remove(file)
                            CollectFilesFragment.FILE_TYPE.LOG -> fragment.logFilesList.remove(file)
                            else -> {
                            }
                        }
                    }
                    // One refresh covers every removal made in the loop above.
                    fragment.adapter.notifyDataSetChanged()
                } else {
                    // No farm folder could be resolved for the chosen farm name, so no file is
                    // moved.
                    ErrorService.displayError(R.string.file_creation_error)
                }

            }
        }
    }

}
