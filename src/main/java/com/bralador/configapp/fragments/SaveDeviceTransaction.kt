/*
 * Marks the current device connected within a Realm write. An unmanaged device is first swapped
 * for its managed copy, so the flag is persisted and later callers see the stored object.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmObject

class SaveDeviceTransaction(
    private val callback: ConfigurationDoneCallback
) : Realm.Transaction {
    override fun execute(realm: Realm) {
        callback.device.element =
            if (callback.device.element is RealmObject && !(callback.device.element as RealmObject).isManaged) {
                callback.fragment.realm.copyToRealmOrUpdate(callback.device.element as RealmModel) as ConfigurableDevice
            } else {
                callback.device.element
            }

        // Only Leaf and SCB get the flag here; a null or other device is left untouched.
        if (callback.device.element is Leaf) {
            (callback.device.element as Leaf).connected = true
        } else if (callback.device.element is SCB) {
            (callback.device.element as SCB).connected = true
        }
    }
}
