/*
 * Click handler that calls startSending again with the generation action's address and software
 * version, and false.
 */
package com.bralador.configapp.fragments

import android.view.View

internal class SendInvalidBmlAction(
    val action: BmlGenerationAction
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        action.fragment.startSending(action.address, action.sw, false)
    }
}
