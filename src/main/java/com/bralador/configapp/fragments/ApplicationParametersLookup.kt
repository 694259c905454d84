/*
 * Builds the application parameters for the device under replacement from the info read off that
 * device. The device is read through a shared Ref.ObjectRef, so each call sees whichever device
 * the selectors last stored there. CCM devices, or a null result from ThorParametersHelper, yield
 * null. Otherwise each configuration parameter of the project and device is written by name onto
 * the helper's result, which is then returned.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.DeviceInfo
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.parameters.ThorParametersHelper
import com.bralador.configapp.domain.parameters.getConfigurationParameters
import com.bralador.configapp.utils.SoftwareUtils
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper

import kotlin.jvm.internal.Ref

internal class ApplicationParametersLookup(private val device: Ref.ObjectRef<ConfigurableDevice>, private val fragment: ReplacementFragment) : Function1<DeviceInfo, ThorApplicationParametersWrapper?> {
    override fun invoke(deviceInfo: DeviceInfo): ThorApplicationParametersWrapper? {
        if (device.element.type == DeviceType.CCM) {
            // No application parameters for a CCM replacement
            return null
        }
        // The !! operators throw a NullPointerException if the product code or version read from
        // the device is null.
        val thorApplicationParameters = ThorParametersHelper.getThorApplicationParameters(
            deviceInfo.softwareProductCode!!,
            deviceInfo.softwareVersion!!,
            fragment.project.automationPlateProductCode, true
        )
        thorApplicationParameters?.let { thorParams ->
            getConfigurationParameters(
                fragment.project, device.element, SoftwareUtils.isVersionEqualOrGreater(
                    deviceInfo.softwareVersion, "2"
                )
            ).forEach { parameter ->
                thorParams.setParameter(parameter.name, parameter.`val`)
            }
        }
        return thorApplicationParameters
    }
}
