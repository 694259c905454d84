/*
 * Inside one Realm write, clears the connected flag on the devices matching the clicked type, then
 * calls setSkippedDevices and getProgress for BM, IOM, CCM and RelayBox.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.DeviceType
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB
import io.realm.Realm

class DisconnectDeviceTransaction(private val click: DeviceDisconnectClick) : Realm.Transaction {
    override fun execute(realm: Realm) {
        when (click.deviceType) {
            DeviceType.CCM -> {
                // CCM covers every SCB in the project.
                click.fragment.project.scbs?.setBoolean("connected", false)
            }
            // Leafs with role 0 are IOMs and those with role 1 are BMs, so each type updates only
            // its own subset.
            DeviceType.IOM -> {
                click.fragment.project.leafs?.where()?.equalTo(
                    "role",
                    0
                )?.findAll()?.setBoolean("connected", false)
            }
            DeviceType.BM -> {
                click.fragment.project.leafs?.where()?.equalTo(
                    "role",
                    1
                )?.findAll()?.setBoolean("connected", false)
            }
            DeviceType.RelayBox -> {
                click.fragment.project.relayBox?.connected = false
            }
            else -> {
                // NO-OP
            }
        }
        // This runs for every type, including the no-op branch, so the skipped lists and progress
        // follow the new flags.
        click.fragment.setSkippedDevices()
        click.fragment.getProgress(DeviceType.BM)
        click.fragment.getProgress(DeviceType.IOM)
        click.fragment.getProgress(DeviceType.CCM)
        click.fragment.getProgress(DeviceType.RelayBox)
    }
}
