/*
 * Advances the shared device and the dialog in the same way as NextDeviceSelector, then returns
 * how far the replacement has got as a fraction of toConfigure.
 */
package com.bralador.configapp.fragments

import android.util.Log

import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.domain.models.database.ConfigurableDevice

import kotlin.jvm.internal.Ref

internal class ReplacementProgress(private val device: Ref.ObjectRef<ConfigurableDevice>, private val fragment: ReplacementFragment) : Function1<ConfigurationDialog, Float> {
    override fun invoke(dialog: ConfigurationDialog): Float {
        val nextDevice =
            fragment.getNextDevice(fragment.toConfigure, device.element)
                ?: fragment.getFirstWaitingDevice(
                    fragment.toConfigure
                )
        nextDevice?.let {
            device.element = nextDevice.device
            dialog.deviceType = device.element.type
            dialog.linCo = device.element.address
        }
        Log.d("Replacement", "${fragment.toConfigure.count { !it.isToReplace }} / ${fragment.toConfigure.size.toFloat()}")
        // Counts entries whose isToReplace is false: for example, 3 such entries out of 4 give 3 /
        // 4f = 0.75. An empty list gives 0 / 0f, which is NaN.
        return fragment.toConfigure.count { !it.isToReplace } / fragment.toConfigure.size.toFloat()
    }
}
