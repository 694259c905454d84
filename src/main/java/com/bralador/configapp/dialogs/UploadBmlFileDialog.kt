/*
 * Uploads one BML file to a device slot chosen on the form step. onNextClick stores the spinner's
 * slot and, when the checkbox is ticked, queues a message to send after the upload. getFile reads
 * selectedSlot only when it is invoked, so the upload uses the choice made before connecting.
 */
package com.bralador.configapp.dialogs

import android.content.Context
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.FileSlot
import com.bralador.configapp.views.CheckboxItemView
import com.bralador.configapp.views.SpinnerView
import com.bralador.javacomm.bcp.msgs.KvSetUint8Req
import java.io.File

class UploadBmlFileDialog(
    context: Context,
    val file: File,
    onDismissed: (Boolean) -> Unit
):UploadDialog(context,
    R.string.bml_file,
    null,
    { null },
    null,
    onDismissed,
    deviceIcon = R.drawable.ic_ccm,
    layout = R.layout.dialog_upload_bml){

    // Starts as Unconfirmed and is replaced by the spinner choice in onNextClick.
    var selectedSlot: FileSlot = FileSlot.Unconfirmed

    init{
        findViewById<SpinnerView>(R.id.advertiseFileType).setSpinnerData(FileSlot.values().toList())
        //the file to upload depends on the slot selected in the spinner
        getFile = {
            selectedSlot.fileName to this@UploadBmlFileDialog.file
        }
    }

    override fun onNextClick(): Boolean {
        selectedSlot = findViewById<SpinnerView>(R.id.advertiseFileType).spinner.selectedItem as FileSlot
        if(findViewById<CheckboxItemView>(R.id.advertiseAfterUpload).isChecked){
            // Set only when the box is ticked. The lambda receives the open BtConnection after the
            // upload.
            extraMessagesAfter = {
                startAdvertisingFile(it)
            }
        }
        return true
    }

    private suspend fun startAdvertisingFile(c: BtConnection) {
        // Sends the chosen slot's thorFile id as a uint8 value to the connection's bcpAddress.
        val msg = KvSetUint8Req(c.bcpAddress, 2, 32770, 0, selectedSlot.thorFile.fileId)
        c.send(msg)
    }
}
