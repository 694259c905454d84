/*
 * Callback that shows the replacement-succeeded information dialog with the fragment's context and
 * strings, the same dialog SendResultAction shows when no LIN configuration is needed.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.R
import com.bralador.configapp.dialogs.frontline.InformationDialog

internal class ShowSucceededDialogAction(private val fragment: ReplacementFragment) :
    Function0<Unit> {
    override fun invoke() {
        InformationDialog.show(
            context = fragment.requireContext(),
            title = fragment.getString(R.string.replacement_succeed),
            text = fragment.getString(R.string.replacement_succeed_msg)
        )
    }
}
