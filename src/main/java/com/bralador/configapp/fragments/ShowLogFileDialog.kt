/*
 * Collects connection parameters from a dialog titled for logs, then downloads the device's event
 * log over Bluetooth into a file in the fragment's root folder. The output name comes from the
 * parameters' suffix, with the production code as a prefix when one is given. When the download
 * finishes, the file is added unchecked to the fragment's log list and the adapter is refreshed.
 * An empty Bluetooth address shows an error instead, and null parameters with an address do
 * nothing.
 */
package com.bralador.configapp.fragments

import android.os.Handler
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.DownloadDialog
import com.bralador.configapp.dialogs.GetConnectivityParametersDialog
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.utils.ErrorService
import com.bralador.javacomm.bt.ThorFile

internal class ShowLogFileDialog(private val fragment: CollectFilesFragment) : Function0<Unit> {
    override fun invoke() {
        // The handler is created on the calling thread, so the delayed download step runs on that
        // thread's looper.
        val handler = Handler()
        GetConnectivityParametersDialog
            .show(
                context = fragment.requireActivity(),
                titleResId = R.string.log,
                listener = { startApplicationParameters, productionCode, btAddress ->
                    if (btAddress.isNotEmpty()) {
                        if (startApplicationParameters != null) {
                            // The download dialog opens 200 milliseconds after the listener runs,
                            // not immediately.
                            handler.postDelayed(
                                {
                                    var fileName = DomainFileHelper.getSuffixFromParameters(startApplicationParameters)
                                    if (productionCode.isNotEmpty()) {
                                        fileName = productionCode + "_" + fileName
                                    }
                                    val outFile = DomainFileHelper.getLogFileFile(fileName,fragment.rootFolder!!)
                                    // The device's event log file name is paired with the local
                                    // destination, and the new list entry is added in onFinished.
                                    DownloadDialog.show(
                                        context = fragment.requireContext(),
                                        fileType = R.string.log_file,
                                        deviceTypeIcon = DeviceType.BM.icon,
                                        btAddress = btAddress,
                                        getFile = {
                                            Pair(ThorFile.THOR_FILE_ID_3_EVENT_LOG.fileName(), outFile)
                                        },
                                        onFinished = {
                                            val newFile = fragment.CheckableFile(outFile, false, CollectFilesFragment.FILE_TYPE.LOG)
                                            fragment.logFilesList.add(newFile)
                                            fragment.adapter.notifyDataSetChanged()
                                        }
                                    )
                                },
                                200
                            )
                        }
                    } else {
                        ErrorService.displayError(text = fragment.getString(R.string.bt_address_connection_error, btAddress))
                    }
                }
            )
    }
}
