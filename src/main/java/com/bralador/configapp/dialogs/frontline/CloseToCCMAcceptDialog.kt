/*
 * Shows the stay-next-to-CCM accept/decline prompt and hands ccmProcedure to it as its trailing
 * callback.
 */
package com.bralador.configapp.dialogs.frontline

import android.content.Context
import com.bralador.configapp.R

object CloseToCCMAcceptDialog {
    fun show(context: Context, ccmProcedure: () -> Unit) {
        AcceptDeclineDialog.show(context, R.string.stay_next_to_ccm_title, R.string.stay_next_to_ccm_message) {
            ccmProcedure()
        }
    }
}
