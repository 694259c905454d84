/*
 * Builds the position label for the current device: positionNumber 3 with noDevice 12 gives "3 /
 * 12", and no device gives an empty string.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import kotlin.jvm.internal.Ref

class DeviceNumberLabel (private val device: Ref.ObjectRef<ConfigurableDevice?>,
                         private val noDevice: Int) :Function0<String> {
    override fun invoke(): String {
        return device.element?.let { "${it.positionNumber} / $noDevice"} ?: ""
    }
}
