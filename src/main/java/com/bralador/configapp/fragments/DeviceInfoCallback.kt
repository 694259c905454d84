/*
 * Passes the DeviceInfo reported to a ConfigurationDialog on to DeviceInfoTransaction, which
 * writes it onto the device held in the shared reference within one Realm transaction.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.dialogs.DeviceInfo
import com.bralador.configapp.domain.models.database.ConfigurableDevice
import kotlin.jvm.internal.Ref

class DeviceInfoCallback(val fragment: ConfigureFragment,
                         val device: Ref.ObjectRef<ConfigurableDevice?>) : Function2<ConfigurationDialog, DeviceInfo, Unit> {
    override fun invoke(dialog: ConfigurationDialog, info: DeviceInfo) {
        fragment.realm.executeTransaction(DeviceInfoTransaction(this, info))
    }
}
