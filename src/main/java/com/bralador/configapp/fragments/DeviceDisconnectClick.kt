/*
 * Click handler that runs DisconnectDeviceTransaction on the fragment's Realm to mark devices of
 * the given type as disconnected.
 */
package com.bralador.configapp.fragments

import android.view.View
import com.bralador.configapp.domain.models.DeviceType

class DeviceDisconnectClick(
    val fragment: ConfigureFragment,
    val deviceType: DeviceType
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        fragment.realm.executeTransaction(DisconnectDeviceTransaction(this))
    }
}
