/*
 * Reports the replacement run finished when the fragment finds neither a device after the current
 * one in toConfigure nor any waiting device.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import kotlin.jvm.internal.Ref

internal class StartProcessDoneCheck(
    private val device: Ref.ObjectRef<ConfigurableDevice>,
    private val fragment: ReplacementFragment
) :
    Function0<Boolean> {
    override fun invoke(): Boolean {
        val nextDevice = fragment.getNextDevice(fragment.toConfigure, device.element)
        return (nextDevice ?: fragment.getFirstWaitingDevice(fragment.toConfigure)) == null
    }
}
