/*
 * Handles a confirmed replacement. Inside one realm transaction it stamps the project update time,
 * copies the connected device's identifiers onto the stored leaf or SCB, and records which LIN
 * buses of which SCB need reconfiguring. Afterwards it clears the device's replace flag in the
 * fragment's configure list and drops the device from devicesToReplace.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.dialogs.DeviceInfo
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB
import kotlin.jvm.internal.Ref

internal class StartProcessConfirmAction(
    private val device: Ref.ObjectRef<ConfigurableDevice>,
    private val fragment: ReplacementFragment
) :
    Function2<ConfigurationDialog, DeviceInfo, Unit> {
    override fun invoke(dialog: ConfigurationDialog, info: DeviceInfo) {
        fragment.realm.executeTransaction {
            fragment.project.lastUpdateTime = System.currentTimeMillis()
            // Info fields that are null leave the stored values unchanged.
            if (device.element is Leaf) {
                val leaf = device.element as Leaf
                info.btAddress?.let { leaf.bleAddress = it }
                info.productCode?.let { leaf.productCode = it }
                info.softwareProductCode?.let { leaf.softwareProductionCode = it }
                info.productVersion?.let { leaf.productVersion = it }
                info.softwareVersion?.let { leaf.softwareVersion = it }
                info.productionCode?.let { leaf.productionCode = it }
                leaf.scb?.let { scb: SCB ->
                    val leaves: MutableSet<Int> = fragment.linConfigurationSCBs[scb] ?: mutableSetOf()
                    leaf.linBus?.let { lin: Int ->
                        leaves.add(lin)
                        fragment.linConfigurationSCBs[scb] = leaves
                    }
                }
            } else if (device.element is SCB) {
                val scb = device.element as SCB
                info.btAddress?.let { scb.bleAddress = it }
                info.productCode?.let { scb.productCode = it }
                info.softwareProductCode?.let { scb.softwareProductionCode = it }
                info.productVersion?.let { scb.productVersion = it }
                info.softwareVersion?.let { scb.softwareVersion = it }
                info.productionCode?.let { scb.productionCode = it }
                // Existing buses are kept: a leaf on bus 7 recorded earlier gives {7, 0, 1, 2, 3,
                // 4}.
                val leaves: MutableSet<Int>? = fragment.linConfigurationSCBs[scb]
                // A replaced SCB gets LIN buses 0 to 4 marked for reconfiguration
                (leaves ?: mutableSetOf()).apply {
                    for (index in 0 until 5) {
                        this.add(index)
                    }
                    fragment.linConfigurationSCBs[scb] = this
                }
            }
        }
        // These list updates run after the transaction ends and match entries by equality with the
        // device in the holder.
        fragment.toConfigure.firstOrNull { s -> s.device == device.element }?.apply {
            isToReplace = false
        }
        fragment.devicesToReplace.firstOrNull { s -> s.device == device.element }?.apply {
            fragment.devicesToReplace.remove(this)
        }
    }
}
