/*
 * Opens the JSON parameter definitions, preferring a file in the app folder and falling back to
 * the bundled `thor_param.json` asset. The caller owns and closes the returned stream.
 */
package com.bralador.configapp.domain.parameters

import android.content.Context
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.domain.DomainFileHelper
import java.io.InputStream

object JsonHelper {
    @JvmStatic
    fun getJsonParametersStream(): InputStream? {
        val c = MaToolApplication.instance.applicationContext
        return getJsonParametersStream(c)
    }

    @JvmStatic
    fun getJsonParametersStream(c: Context): InputStream? {
        var inputStream: InputStream? = null
        try {
            inputStream = DomainFileHelper.getJsonFileInputStreamFromAppFolder()
            // Fall back to the bundled asset when no file is present in the app folder
            if (inputStream == null) inputStream = c.getAssets()
                .open("thor_param.json")
        } catch (e: Exception) {
            // Errors are only printed. The method then returns null, or the stream opened before
            // the failure.
            e.printStackTrace()
        }
        return inputStream
    }
}
