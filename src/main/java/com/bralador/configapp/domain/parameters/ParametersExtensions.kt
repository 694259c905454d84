package com.bralador.configapp.domain.parameters

import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper

/**
 * Update the values of current parameters wrapper to parameters in list.
 * If parameter is disabled it won't be updated.
 *
 * @param parametersWrapper The parameters wrapper to update the values on
 * @param removeDisabledParameters If true disabled parameters and their extra parameters to set will be removed from wrapper
 */
fun List<Parameter>.updateWrapperToParameterValues(
	parametersWrapper: ThorApplicationParametersWrapper,
	removeDisabledParameters: Boolean = false
) {
	val enabledParameters = arrayListOf<Parameter>()
	val disabledParameters = arrayListOf<Parameter>()

	forEach {
		if (it.isEnabled) enabledParameters.add(it) else disabledParameters.add(it)
	}

	// Removal runs before the enabled values are written, so a key shared with an enabled
	// parameter ends up set, not removed.
	if (removeDisabledParameters) {
		disabledParameters.forEach { parameter ->
			parameter.parameterKey.forEach { key ->
				parametersWrapper.removeParam(key)
			}

			// Which extra parameters exist depends on the wrapper's paramVersion.
			parameter.getExtraParametersToSet(parametersWrapper.paramVersion)?.forEach {
				parametersWrapper.removeParam(it.key)
			}
		}
	}

	enabledParameters.forEach { parameter ->
		try {
			// A failure here is logged and skips only this parameter; keys already written for it
			// stay set.
			val value = parameter.getParameterValue()

			parameter.parameterKey.forEach { key ->
				parametersWrapper.setParameter(key, value)
			}

			parameter.getExtraParametersToSet(parametersWrapper.paramVersion)?.forEach {
				parametersWrapper.setParameter(it.key, it.value)
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
}
