/*
 * Ties each configuration slot to its display string, the file name used for an upload
 * (BmlFileManager reads fileName) and its ThorFile identifier.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.R
import com.bralador.javacomm.bt.ThorFile

enum class FileSlot(
    val slotName: Int,
    val fileName: String,
    val thorFile: ThorFile
) {
    Confirmed(R.string.confirmed,"thor.bml.cfrm",ThorFile.THOR_FILE_ID_10_SCB_CONFIGURATION_CONFIRMED),
    Unconfirmed(R.string.unconfirmed,"thor.bml.ucfrm",ThorFile.THOR_FILE_ID_29_SCB_CONFIGURATION_UNCONFIRMED),
    Replacement(R.string.replacement,"thor.bml.repl",ThorFile.THOR_FILE_ID_46_REPLACEMENT)
}
