@file:JvmName("UtilKt")

package com.bralador.javacomm.bt

import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import com.bralador.javacomm.bt.wrapers.ThorParameterLogicWrapper

import java.io.InputStream

/**
 * Returns null when thorParamsInputStream is null.
 */
fun getThorApplicationParameters(
    softwareProductCode: String,
    softwareVersion: String,
    thorParamsInputStream: InputStream? = null,
    automationPlateProductCode: String? = null,
    buildEmpty: Boolean = false)
: ThorApplicationParametersWrapper? {

    //Get the automation plate with the product code and versions and use it to Build application parameters
    val automationPlateWrapper = if ((automationPlateProductCode != null) && (thorParamsInputStream != null)) {
        // Tried only when both the plate code and the stream are given.
        ThorParameterLogicWrapper.safeGetAutomationPlate(
            automationPlateProductCode,
            softwareProductCode,
            softwareVersion,
            thorParamsInputStream
        )
    } else null

    //Build thor app params directly from automation plate if available
    if (automationPlateWrapper != null)
        // A found plate takes precedence, and buildEmpty is then ignored.
        return ThorApplicationParametersWrapper(automationPlateWrapper.params)

    //Build thor app params from scratch with the program product code and version if available
    if (thorParamsInputStream != null)
        // buildEmpty picks empty parameters over all defaults for this software code and version.
        return if (buildEmpty)
            ThorApplicationParametersWrapper.safeBuildEmpty(
                softwareProductCode,
                softwareVersion,
                thorParamsInputStream
            )
        else ThorApplicationParametersWrapper.safeBuildAllDefault(
            softwareProductCode,
            softwareVersion,
            thorParamsInputStream
        )

    return null
}
