/*
 * Lists the regulator block types, each with its stored integer and a label string; key names the
 * setting they belong to.
 */
package com.bralador.configapp.domain.parameters.model

@Suppress("unused")
enum class RegulatorBlockTypeParameter(val intValue: Int, val label: String) {

    MONOVAC(1, "REGULATOR_BLOCK_TYPE_MONOVAC"),
    DUOVAC(2, "REGULATOR_BLOCK_TYPE_DUOVAC"),
    REMOTE(3, "REGULATOR_BLOCK_TYPE_REMOTE"),
    VAC_REGULATOR(4, "REGULATOR_BLOCK_TYPE_VAC_REGULATION"),
    USE_VAC_SIGNALS(5, "REGULATOR_BLOCK_TYPE_USE_VAC_SIGNALS");

    companion object {
        const val key = "THOR_PARAM_REGULATOR_BLOCK_TYPE"
    }
}
