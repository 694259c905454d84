package com.bralador.configapp.dialogs

import android.app.Activity
import com.bralador.androidcomm.BtConnection
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.utils.ErrorService
import com.bralador.configapp.utils.FileHelper
import com.bralador.javacomm.bt.ThorFile
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import java.io.File

/**
 * Dialog that fetches a bml file, either through the DownloadDialog using the given ThorFile, or through the DownloadBmlDialog when no ThorFile is given.
 * <p>
 * A bml file is first created in {@param rootFolder}; if that fails, an error is displayed and no dialog is shown. The created file is deleted on dismissal unless the operation completed.
 * <p>
 * On completion, the {@param listener} is called with the bml file, the production code and the Bluetooth address of the device
 */
object GetBmlFileDialog {
    fun show(
        context: Activity,
        rootFolder: File = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER),
        thorFile: ThorFile?,
        listener: (File, String, String) -> Unit
    ) {
        // Stays empty when the connection has no btDevice.
        var btAddress = ""
        var productionCode = ""
        val bml = DomainFileHelper.createBmlFile(context, rootFolder)
            ?: run {
                ErrorService.displayError(R.string.file_creation_error)
                // Returns from show, so no dialog is shown and there is no file to clean up.
                return
            }

        // Fills the captured btAddress and productionCode for the completion callbacks; a null
        // production code throws rather than leaving productionCode empty.
        val getDeviceInfo: suspend (BtConnection) -> Unit = {
            btAddress = it.btDevice?.address ?: ""
            // Request the production code from the connected device
            productionCode = it.sendGetString(4, 3, 0)
                ?: throw ThorConfigRuntimeException(MaToolApplication.getString(R.string.production_null))
        }

        // Starts true so any dismissal before completion deletes the created bml file.
        var removeCreatedFile = true

        val onDismissed = {
            if (removeCreatedFile) {
                bml.delete()
            }
            Unit
        }

        // If we were provided with a ThorFile, display the DownloadDialog with props built from it
        if (thorFile != null) {
            DownloadDialog.show(
                context,
                R.string.bml,
                DeviceType.CCM.icon,
                null,
                { Pair(thorFile.fileName(), bml) },
                getDeviceInfo,
                onDismissed
            ) {
                // Cleared before the listener runs, so a later dismissal never deletes the file
                // the listener was given.
                removeCreatedFile = false
                listener(bml, productionCode, btAddress)
            }
            // Else, we use the DownloadBmlDialog
        } else {
            DownloadBmlDialog.show(
                context,
                { bml },
                getDeviceInfo,
                onDismissed
            ) {
                removeCreatedFile = false
                listener(bml, productionCode, btAddress)
            }
        }
    }
}
