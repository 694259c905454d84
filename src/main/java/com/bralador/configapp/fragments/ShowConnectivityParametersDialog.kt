/*
 * Asks for start-application parameters and writes them to a connectivity-parameter file in the
 * fragment's root folder, one tab-separated name and value per line. After a successful write, the
 * file is added unchecked to the fragment's parameter list and the adapter is refreshed. Null
 * parameters from the dialog do nothing.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.GetConnectivityParametersDialog
import com.bralador.configapp.domain.DomainFileHelper
import java.io.FileWriter

internal class ShowConnectivityParametersDialog(private val fragment: CollectFilesFragment) : Function0<Unit> {
    override fun invoke() {
        GetConnectivityParametersDialog
            .show(
                context = fragment.requireActivity(),
                listener = { startApplicationParameters, productionCode, btAddress ->
                    if (startApplicationParameters != null) {
                        var fileName = DomainFileHelper.getSuffixFromParameters(startApplicationParameters)
                        if (productionCode.isNotEmpty()) {
                            // With production code P1 and suffix S the name becomes P1_S, and an
                            // empty code leaves it as S.
                            fileName = productionCode + "_" + fileName
                        }
                        val file =
                            DomainFileHelper.createConnectivityParameterFile(
                                fragment.activity!!, fileName, fragment.rootFolder!!
                            )
                        try {
                            FileWriter(file).use { writer ->
                                for (param in startApplicationParameters) {
                                    writer.write(param.name() + "\t" + param.value() + "\n")
                                }
                                writer.flush()
                            }
                            // The list is updated only after the whole file has been written
                            // without an exception.
                            if (file != null) {
                                val newFile = fragment.CheckableFile(file, false, CollectFilesFragment.FILE_TYPE.CP)
                                fragment.parametersFilesList.add(newFile)
                                fragment.adapter.notifyDataSetChanged()
                            }
                        } catch (e: Exception) {
                            // A write failure is only printed, so the list and adapter stay
                            // unchanged.
                            e.printStackTrace()
                        }
                    }
                }
            )
    }
}
