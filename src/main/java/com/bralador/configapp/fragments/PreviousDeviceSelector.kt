/*
 * Moves the shared device to the entry before it in toConfigure, or else to the first waiting
 * entry, then updates the dialog's type and address.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.ConfigurableDevice

import kotlin.jvm.internal.Ref

internal class PreviousDeviceSelector(private val device: Ref.ObjectRef<ConfigurableDevice>, private val fragment: ReplacementFragment) : Function2<ConfigurationDialog, DeviceType, Unit> {
    override fun invoke(dialog: ConfigurationDialog, selectedDeviceType: DeviceType) {
        val previousDevice = fragment.getPreviousDevice(fragment.toConfigure, device.element)
            ?: fragment.getFirstWaitingDevice(fragment.toConfigure)
        // Assigning device.element changes the device seen by every other object holding the same
        // Ref; with no entry found, nothing changes.
        previousDevice?.let {
            device.element = previousDevice.device
            dialog.deviceType = device.element.type
            dialog.linCo = device.element.address
        }
    }
}
