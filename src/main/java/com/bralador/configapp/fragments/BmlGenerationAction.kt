/*
 * Produces the file name and generated BML for an upload dialog, and stores the chosen target file
 * on the replacement fragment. A BML error yields null plus a confirm dialog whose accept action
 * reads this object's address and sw.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.R
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.configapp.dialogs.frontline.AcceptDeclineDialog
import com.bralador.configapp.domain.bml.generateBml
import com.bralador.configapp.utils.SoftwareUtils
import com.bralador.javacomm.bml.exception.ThorBmlException
import com.bralador.javacomm.bt.ThorFile

internal class BmlGenerationAction(val fragment:ReplacementFragment, val sw:String, val validate:Boolean, val address:String) : Function1<UploadDialog, Pair<String, Any>?> {

        override fun invoke(dialog: UploadDialog): Pair<String, Any>? {
            return try {
                // Software 2.2 or newer targets the replacement file; older versions target the
                // unconfirmed SCB configuration file.
                fragment.thorFile = if (SoftwareUtils.isVersionEqualOrGreater(sw, "2.2")) {
                    ThorFile.THOR_FILE_ID_46_REPLACEMENT
                } else {
                    ThorFile.THOR_FILE_ID_29_SCB_CONFIGURATION_UNCONFIRMED
                }
                // A null generated file becomes an IllegalStateException, which the catch below
                // does not handle.
                Pair(fragment.thorFile.fileName(), generateBml(fragment.project.id, fragment.requireActivity(), validate).file ?:
                        throw IllegalStateException("Problem with bml generation"))
            } catch (e: ThorBmlException) {
                e.printStackTrace()
                // On a BML error the upload dialog closes and null is returned. The accept action
                // sends the file anyway.
                dialog.dismiss()
                // Without an exception message, the dialog shows "Unknown reason" before the
                // confirmation text.
                AcceptDeclineDialog.show(dialog.context, fragment.getString(R.string.invalid_bml_file),
                        (e.message
                                ?: "Unknown reason") + "\n\n" + fragment.getString(R.string.confirm_sending_invalid_bml),
                        acceptClickListener = SendInvalidBmlAction(this))
                null
            }
        }

}
