/*
 * Steps a LIN configuration dialog through SCB entries from an iterator that SendResultAction has
 * already advanced once. Each call starts the next SCB, or clears the fragment's LIN map and
 * dismisses the dialog when none remain, then returns progress.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.dialogs.ConfigureLinDialog
import com.bralador.configapp.domain.models.database.SCB
import kotlin.jvm.internal.Ref

internal class ConfigureLinStep(
    private val fragment: ReplacementFragment,
    private val iterator: MutableIterator<MutableMap.MutableEntry<SCB, MutableSet<Int>>>,
    private val toConfigure: Ref.ObjectRef<MutableMap.MutableEntry<SCB, MutableSet<Int>>>,
    private val i: Ref.IntRef
) :
    Function1<ConfigureLinDialog, Float> {
    override fun invoke(dialog: ConfigureLinDialog): Float {
        if (iterator.hasNext()) {
            toConfigure.element = iterator.next()
            dialog.linToReconfigure = toConfigure.element!!.value
            toConfigure.element!!.key.bleAddress?.let { device ->
                dialog.startProcess(device)
            }
        } else {
            fragment.linConfigurationSCBs.clear()
            dialog.dismiss()
        }
        // Progress is calls divided by the project's SCB count: with 4 SCBs, the second call
        // returns 0.5.
        i.element++
        return (i.element).toFloat().div(fragment.project.scbs!!.size)
    }
}
