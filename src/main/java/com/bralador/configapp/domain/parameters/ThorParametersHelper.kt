/*
 * Opens JsonHelper's JSON parameter stream and passes it, with the codes, version and empty-build
 * flag, to the library function of the same name; `use` closes the stream even if that throws.
 */
package com.bralador.configapp.domain.parameters

import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper

object ThorParametersHelper {
	fun getThorApplicationParameters(
		softwareProductCode: String,
		softwareVersion: String,
		automationPlateProductCode: String? = null,
		buildEmpty: Boolean = false
	): ThorApplicationParametersWrapper? {
		return JsonHelper.getJsonParametersStream().use { stream ->
			com.bralador.javacomm.bt.getThorApplicationParameters(
				softwareProductCode,
				softwareVersion,
				stream,
				automationPlateProductCode,
				buildEmpty
			)
		}
	}
}
