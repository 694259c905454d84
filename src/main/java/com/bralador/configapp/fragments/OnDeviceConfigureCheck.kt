package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import kotlin.jvm.internal.Ref

internal class OnDeviceConfigureCheck(
    private val sectionItem: SubSectionItem?,
    private val device: Ref.ObjectRef<ConfigurableDevice?>
) : () -> Boolean {
    /**
     * Passes when a sub-section item is given, or when the referenced device is still null.
     */
    override fun invoke(): Boolean = sectionItem != null || device.element == null
}
