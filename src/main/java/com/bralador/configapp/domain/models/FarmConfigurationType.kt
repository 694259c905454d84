/*
 * Farm layouts shown in a SpinnerView, labeled by a localized string and marked enabled or not
 * through EnableDisableElement; Rotary is enabled and Parlour is disabled.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.views.SpinnerView

enum class FarmConfigurationType(
    val nameId: Int,
    private val enabled: Boolean
): SpinnerView.EnableDisableElement {
    Rotary(R.string.rotary,true),
    Parlour(R.string.parlour,false);

    override fun toString(): String {
        return MaToolApplication.getString(nameId)
    }

    override val isEnabled: Boolean get() {
        return enabled
    }
}
