/*
 * Starts a bml upload through UploadDialog, handing it a lambda that yields the target file name
 * from the chosen FileSlot (Unconfirmed by default) and the generated file. If generation throws
 * ThorBmlException, the upload is dropped and the user is asked instead whether to go on.
 */
package com.bralador.configapp.domain.bml

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.domain.models.FileSlot
import com.bralador.javacomm.bml.exception.ThorBmlException
import java.io.File

object BmlFileManager {
    fun sendBmlFileToDevice(
        context: Context,
        address: String?,
        /** provides the bml file to upload, null if generation failed */
        getBmlFile: () -> File?,
        /** invoked when the user confirms sending an invalid bml file */
        onRetry: (() -> Unit)? = null,
        extraMessagesAfter: (suspend (BtConnection) -> Unit)? = null,
        onDismissed: (Boolean) -> Unit,
        fileSlot: FileSlot = FileSlot.Unconfirmed
    ) {
        UploadDialog.show(context, R.string.bml, address,
            {
                try {
                    // A null from getBmlFile becomes an IllegalStateException via error(), which
                    // the catch below does not handle.
                    Pair(fileSlot.fileName, getBmlFile() ?: error("Problem with bml generation"))
                } catch (e: ThorBmlException) {
                    e.printStackTrace()
                    dismiss()
                    // The message is the exception text or "Unknown reason", then a blank line,
                    // then the confirmation prompt.
                    AcceptDeclineDialog.show(
                        context, MaToolApplication.getString(R.string.invalid_bml_file),
                        "${e.message ?: "Unknown reason"}\n\n${MaToolApplication.getString(R.string.confirm_sending_invalid_bml)}"
                    ) { onRetry?.invoke() }
                    // On this path UploadDialog.show gets null instead of a name and file pair.
                    return@show null
                }
            }, extraMessagesAfter,onDismissed
        )
    }
}
