/*
 * Copies hardware and software identifiers from a DeviceInfo onto the current device and stamps
 * the project's last update time, all within one Realm write. The device in the shared reference
 * may be swapped for a managed copy before its fields are set.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.DeviceInfo
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject

class DeviceInfoTransaction(
    private val callback: DeviceInfoCallback,
    private val info: DeviceInfo
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        callback.fragment.project.lastUpdateTime = System.currentTimeMillis()
        // An unmanaged object would not persist field changes, so it is copied in with
        // copyToRealmOrUpdate and the reference now points at the managed result; managed or null
        // elements stay as they are.
        callback.device.element =
            if (callback.device.element is RealmObject && !(callback.device.element as RealmObject).isManaged) {
                callback.fragment.realm.copyToRealmOrUpdate(callback.device.element as RealmModel) as ConfigurableDevice
            } else {
                callback.device.element
            }

        // Leaf and SCB receive the same six fields; other device types are left unchanged.
        if (callback.device.element is Leaf) {
            (callback.device.element as Leaf).apply {
                bleAddress = info.btAddress
                productCode = info.productCode
                softwareProductionCode = info.softwareProductCode

                productVersion = info.productVersion
                softwareVersion = info.softwareVersion

                productionCode = info.productionCode
            }
        } else if (callback.device.element is SCB) {
            (callback.device.element as SCB).apply {
                bleAddress = info.btAddress
                productCode = info.productCode
                softwareProductionCode = info.softwareProductCode

                productVersion = info.productVersion
                softwareVersion = info.softwareVersion

                productionCode = info.productionCode
            }
        }
    }
}
