/*
 * Lists the milking modes, each with its stored integer and a label string; key names the setting
 * they belong to.
 */
package com.bralador.configapp.domain.parameters.model

@Suppress("unused")
enum class MilkingModeParameter(val intValue: Int, val label: String) {

    MONOVAC(1, "MILKING_MODE_MONOVAC"),
    DUOVAC(2, "MILKING_MODE_DUOVAC"),
    VAC_REGULATION_FLOW_CONTROL(3, "MILKING_MODE_VAC_REGULATION_FLOW_CONTROLLED"),
    BOOST_VAC(4, "MILKING_MODE_BOOST_VAC");

    companion object {
        const val key = "THOR_PARAM_MILKING_MODE"
    }
}
