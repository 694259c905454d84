/*
 * Runs when a device finishes configuring. It saves the device as connected, removes it from the
 * four skipped lists and refreshes the adapter. It then moves the shared device reference to the
 * next unconfigured device of the same type and returns that type's progress. Because device is a
 * Ref.ObjectRef, the new element is visible to everyone holding the same reference.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.sectionedrecyclerview.SubSectionItem
import kotlin.jvm.internal.Ref

class ConfigurationDoneCallback(val fragment: ConfigureFragment,
                                val device: Ref.ObjectRef<ConfigurableDevice?>,
                                private val deviceType: DeviceType,
                                private val sectionItem: SubSectionItem?,
                                private val noDevice: Int
                                ) : ((ConfigurationDialog) -> Float) {
    override fun invoke(dialog: ConfigurationDialog): Float {
        // This runs first because the transaction may replace device.element with its managed
        // copy.
        fragment.realm.executeTransaction(SaveDeviceTransaction(this))

        RemoveSkippedDevice(device.element, fragment.skippedBMs)
        RemoveSkippedDevice(device.element, fragment.skippedIOMs)
        RemoveSkippedDevice(device.element, fragment.skippedCCMs)
        RemoveSkippedDevice(device.element, fragment.skippedRelayBoxes)

        fragment.adapter.notifyDataSetChanged()

        // Falls back to getNotConfiguredDevice when no unconfigured device follows the current
        // one.
        device.element = fragment.getNextNotConfiguredDevice(deviceType, device.element)
            ?: fragment.getNotConfiguredDevice(deviceType)

        if (sectionItem == null && device.element != null) {
            dialog.linCo = device.element!!.address
        }

        return fragment.getProgress(deviceType, noDevice)
    }
}
