/*
 * Downloads a device's active connectivity parameter file, parses it and hands the result to a
 * caller. A temporary file is created and given to DownloadDialog as the download target. The
 * extraMessages lambda reads the Bluetooth address and queries the device for its production and
 * software version strings. When onFinished runs, the file is read fully into memory and deleted.
 * It is then parsed against the software version and a JSON parameter description, and the
 * listener receives the wrapper, the production code and the address.
 */
package com.bralador.configapp.dialogs

import android.app.Activity
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.parameters.JsonHelper
import com.bralador.configapp.utils.ErrorService
import com.bralador.javacomm.bt.ThorFile
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import com.bralador.thor.parameterFile.Parser
import java.io.FileInputStream
import java.nio.ByteBuffer

object GetConnectivityParametersDialog {
    fun show(
        context: Activity,
        titleResId: Int = R.string.connectivity_parameters,
        listener: (ThorApplicationParametersWrapper, String, String) -> Unit
    ) {

        // These values are shared with the lambdas below: extraMessages writes them and onFinished
        // reads them, so they stay empty strings if extraMessages has not run.
        var productionCode = ""
        var softwareVersionCode = ""
        var btAddress = ""

        val thorFile = DomainFileHelper.createConnectivityParameterFile(context)
        // If the file cannot be created, only an error is displayed and the listener is never
        // called.
        if (thorFile == null) {
            ErrorService.displayError(R.string.parameter_file_creation_error)
        } else {
            // In onFinished, the buffer is rewound so Parser reads the file bytes from the start.
            DownloadDialog.show(
                context = context,
                fileType = titleResId,
                deviceTypeIcon = R.drawable.ic_iom_bm,
                null,
                getFile = {
                    ThorFile.THOR_FILE_ID_12_PARAM_ACTIVE.fileName() to thorFile
                },
                extraMessages = {
                    btAddress = it.btDevice?.address ?: ""
                    productionCode = it.sendGetString(4, 3, 0)
                        ?: throw ThorConfigRuntimeException(MaToolApplication.getString(R.string.production_null))
                    softwareVersionCode = it.sendGetString(3, 9, 1)
                        ?: throw ThorConfigRuntimeException(MaToolApplication.getString(R.string.software_version_null))
                },
                onFinished = {
                    val fis = FileInputStream(thorFile)
                    val channel = fis.channel
                    val buffer = ByteBuffer.allocate(channel.size().toInt())
                    channel.read(buffer)
                    buffer.rewind()
                    channel.close()
                    fis.close()
                    thorFile.delete()

                    val wrapper = JsonHelper.getJsonParametersStream().use { stream ->
                        ThorApplicationParametersWrapper(
                            Parser.parse(
                                buffer,
                                softwareVersionCode,
                                stream
                            )
                        )
                    }
                    listener(
                        wrapper,
                        productionCode,
                        btAddress
                    )
                }
            )
        }
    }
}
