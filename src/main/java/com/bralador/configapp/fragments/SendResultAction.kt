/*
 * Reacts to the send result, and a failed send shows nothing. A success on firmware 2 or newer
 * with SCBs awaiting LIN setup opens a LIN configuration dialog driven by shared holders. Any
 * other success shows the replacement-succeeded information dialog.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.R
import com.bralador.configapp.dialogs.ConfigureLinDialog
import com.bralador.configapp.dialogs.frontline.InformationDialog
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.utils.SoftwareUtils
import kotlin.jvm.internal.Ref

internal class SendResultAction(private val fragment: ReplacementFragment, private val firmware: String) :
    Function1<Boolean, Unit> {
    override fun invoke(success: Boolean) {
        if (success) {
            if (SoftwareUtils.isVersionEqualOrGreater(firmware, "2")) {
                if (!fragment.linConfigurationSCBs.isEmpty()) {
                    // The first entry is taken here so the dialog opens on it; ConfigureLinStep
                    // continues with the same iterator from the second entry.
                    val iterator = fragment.linConfigurationSCBs.iterator()
                    // Shared between the name provider and the step so both see the current SCB
                    val toConfigure = Ref.ObjectRef<MutableMap.MutableEntry<SCB, MutableSet<Int>>>().apply {
                        element = iterator.next()
                    }
                    // Step counter read and incremented by ConfigureLinStep for progress.
                    val i = Ref.IntRef().apply {
                        element = 0
                    }
                    // Unlike the other success branches, this one shows no information dialog
                    // itself; ShowSucceededDialogAction is handed to the LIN dialog instead.
                    ConfigureLinDialog.show(
                        fragment.requireContext(),
                        toConfigure.element.key.bleAddress,
                        toConfigure.element.value,
                        ShowSucceededDialogAction(fragment),
                        ScbNameProvider(toConfigure),
                        ConfigureLinStep(fragment, iterator, toConfigure, i)
                    )
                } else {
                    InformationDialog.show(
                        context = fragment.requireContext(),
                        title = fragment.getString(R.string.replacement_succeed),
                        text = fragment.getString(R.string.replacement_succeed_msg)
                    )
                }
            } else {
                // Firmware older than 2 skips LIN configuration entirely.
                InformationDialog.show(
                    context = fragment.requireContext(),
                    title = fragment.getString(R.string.replacement_succeed),
                    text = fragment.getString(R.string.replacement_succeed_msg)
                )
            }
        }
    }
}
