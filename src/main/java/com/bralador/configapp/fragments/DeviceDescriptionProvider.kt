/*
 * Supplies a label for whatever device the shared holder contains at call time: a SubSectionItem's
 * description, otherwise the device's toString.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import kotlin.jvm.internal.Ref

internal class DeviceDescriptionProvider(private val device: Ref.ObjectRef<ConfigurableDevice>) :
    Function0<String> {
    override fun invoke(): String {
        return (device.element as? SubSectionItem)?.description ?: device.element.toString()
    }
}
