/*
 * Generates a milking parameter file from values read over the device connection and uploads it
 * through the upload dialog as the pending parameter file. The start-upload callback reads the
 * version and product code, fetches the matching wrapper and fills paramFile. The file-info
 * callback then returns that buffer with the pending file name.
 */
package com.bralador.configapp.domain.parameters

import android.content.Context
import com.bralador.androidcomm.sendGetString
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.dialogs.UploadDialog
import com.bralador.javacomm.bt.ThorFile
import com.bralador.javacomm.bt.exceptions.ThorConfigRuntimeException
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import com.bralador.thor.ThorApplicationParameters
import com.bralador.thor.parameterFile.ParameterFileGenerator
import java.nio.ByteBuffer
import java.util.UUID

object MilkingParametersFileManager {
	const val THOR_PARAM_LIST_VERSION = 72
	const val THOR_PARAM_COMPATIBILITY_VERSION = 3

	/**
	 * Reads software version and product code from the device, generates the
	 * milking parameter file and uploads it as the pending parameter file.
	 */
	fun sendMilkingParametersToDevice(
		context: Context,
		getParametersWrapper: (String, String) -> ThorApplicationParametersWrapper,
		onDismissed: (canceled: Boolean) -> Unit
	) {
		// Assigned only in onStartUpload, so reading it from getFileInfoPair before that throws
		// UninitializedPropertyAccessException.
		lateinit var paramFile: ByteBuffer
		UploadDialog.show(
			context,
			R.string.connectivity_parameters,
			null,
			/* getFileInfoPair = */{
				return@show Pair(ThorFile.THOR_FILE_ID_13_PARAM_PENDING.fileName(), paramFile)
			},
			null,
			onDismissed,
			/* onStartUpload = */{ conn ->
				val appVersion = conn.sendGetString(3, 9, 1)
					?: throw ThorConfigRuntimeException(context.getString(R.string.software_version_null))
				// A null reply for either value aborts the upload with a localized
				// ThorConfigRuntimeException.
				val productCode = conn.sendGetString(1, 8, 1)
					?: throw ThorConfigRuntimeException(MaToolApplication.getString(R.string.software_product_null))

				val paramGenerator = ParameterFileGenerator()

				// Each call passes a new random UUID. The wrapper is cast to
				// ThorApplicationParameters, so any other type fails with ClassCastException.
				paramFile = paramGenerator.generateParameterFile(
					UUID.randomUUID(),
					79.toString(),
					productCode,
					THOR_PARAM_COMPATIBILITY_VERSION,
					THOR_PARAM_LIST_VERSION,
					getParametersWrapper(productCode, appVersion) as ThorApplicationParameters
				)
			})
	}
}
