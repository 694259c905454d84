/*
 * Sends the fragment's selected BML and connectivity-parameter files to the device one at a time.
 * Each send starts only when the previous file's dialog or transfer calls back. A local function
 * takes the next file from a shared iterator and calls itself again from each completion callback,
 * so the chain ends when the iterator runs out. BML files go through an upload dialog that can
 * also import devices into the project. Parameter files ending in ".txt" are parsed into
 * application parameters, and other parameter files are uploaded as the pending parameter file.
 */
package com.bralador.configapp.fragments

import android.view.View
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.UploadBmlFileDialog
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.configapp.domain.parameters.MilkingParametersFileManager
import com.bralador.configapp.domain.parameters.ThorParametersHelper
import com.bralador.configapp.fragments.CollectFilesFragment.FILE_TYPE.BML
import com.bralador.configapp.fragments.CollectFilesFragment.FILE_TYPE.CP
import com.bralador.configapp.views.CustomPopupDialog
import com.bralador.javacomm.bt.ThorFile
import java.io.BufferedReader
import java.io.FileReader

class SendFileToDeviceClick(
        private val fragment: CollectFilesFragment
) : (View, CustomPopupDialog.PopupItem) -> Unit {

    override fun invoke(view: View, popupItem: CustomPopupDialog.PopupItem) {
        // Progress happens only inside callbacks, so files go out in selection order. If a
        // callback never fires, the remaining files are never sent.
        fun sendBmlFile(checkableFiles: Iterator<CollectFilesFragment.CheckableFile>) {
            if (checkableFiles.hasNext()) {
                val checkableFile = checkableFiles.next()

                when (checkableFile.type) {
                    BML -> {
                        UploadBmlFileDialog(fragment.requireContext(), checkableFile.file) {
                            // The import runs only when the dialog reports true and a project is
                            // set; otherwise the chain skips the import and moves on.
                            if (it && fragment.project != null) {
                                fragment.project!!.importBMLfileDevices(fragment.realm, checkableFile.file) {
                                    sendBmlFile(checkableFiles)
                                }
                            } else {
                                sendBmlFile(checkableFiles)
                            }
                        }.show()

                    }
                    CP -> {
                        // ".txt" files hold tab-separated name/value lines; any other parameter
                        // file is sent unchanged.
                        if (checkableFile.file.name.endsWith(".txt")) {
                            // The lambda receives the device's software product code and version,
                            // and must return the parameter set to send.
                            MilkingParametersFileManager.sendMilkingParametersToDevice(
                                    fragment.requireContext(),
                                    { softwareProductCode, softwareVersion ->
                                        (ThorParametersHelper.getThorApplicationParameters(
                                                softwareProductCode,
                                                softwareVersion,
                                                null,
                                                false
                                        )?.let { parameters ->
                                            try {
                                                // read the file and fill the parameters based on values in the file
                                                BufferedReader(FileReader(checkableFile.file)).forEachLine { line ->
                                                    try {
                                                        // The first field is the parameter name and the
                                                        // second its integer value, so "X\t12" sets X to 12.
                                                        // A line with fewer than two fields or a non-integer
                                                        // value throws; the error is printed and the line
                                                        // skipped, so the rest of the file still loads.
                                                        val parts = line.split("\t")
                                                        parameters.setParameter(parts[0], parts[1].toInt())
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                                // The filled parameter set becomes the lambda's
                                                // result.
                                                parameters
                                            } catch (e: Exception) {
                                                // A failure opening or reading the file gives null.
                                                // That null, like a null parameter definition, turns
                                                // into the IllegalStateException thrown below.
                                                null
                                            }
                                        })
                                                ?: throw IllegalStateException(fragment.getString(R.string.parameter_file_creation_error))
                                    }) {
                                // Runs once the parameters are sent and continues with the next
                                // file.
                                sendBmlFile(checkableFiles)
                            }
                        } else {
                            // Update de fichiers de paramètre
                            UploadDialog.show(
                                    fragment.requireContext(),
                                    R.string.connectivity_parameters,
                                    null,
                                    { ThorFile.THOR_FILE_ID_13_PARAM_PENDING.fileName() to checkableFile.file },
                                    null,
                                    { sendBmlFile(checkableFiles) }
                            )
                        }
                    }
                    else -> {
                        // nothing to do
                    }
                }
            }
        }

        // Only BML and CP files enter the chain, so the else branch above is never reached and
        // other selected types are skipped.
        sendBmlFile(fragment.adapter.getAllSelectedFiles().filter { it.type === BML || it.type === CP }.iterator())
    }

}
