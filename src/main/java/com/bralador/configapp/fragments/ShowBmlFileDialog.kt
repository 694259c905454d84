/*
 * Opens a file picker rooted at the fragment's root folder. A chosen file is appended unchecked to
 * the fragment's BML list and the adapter is refreshed; otherwise the fragment's file error is
 * shown.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.GetBmlFileDialog

internal class ShowBmlFileDialog(private val fragment: CollectFilesFragment) : Function0<Unit> {
    override fun invoke() {
        // The fragment's rootFolder must be set before this runs, because the !! throws when it is
        // null.
        GetBmlFileDialog
            .show(
                fragment.requireActivity(),
                fragment.rootFolder!!,
                null,
                { bmlFile, _, _ ->
                    if (bmlFile != null) {
                        val newFile = fragment.CheckableFile(bmlFile, false, CollectFilesFragment.FILE_TYPE.BML)
                        fragment.bmlFilesList.add(newFile)
                        fragment.adapter.notifyDataSetChanged()
                    } else {
                        fragment.displayFileError()
                    }
                }
            )
    }
}
