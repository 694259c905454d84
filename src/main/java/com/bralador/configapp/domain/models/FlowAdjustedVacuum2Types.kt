/*
 * Two ways to apply flow adjusted vacuum level 2, each with a parameter value and a localized
 * name, plus lookup and array helpers shaped like those of ClusterInitialPosition.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R

enum class FlowAdjustedVacuum2Types(
    val parameterValue: Double,
    val nameResId: Int //getString(nameResId) is available as method

) {
    WITH_REGULATOR_BLOCK(0.0, R.string.mp_use_flow_adjusted_vacuum_level_2_with_reg_blok),
    WITH_ATM(1.0, R.string.mp_use_flow_adjusted_vacuum_level_2_with_atm);
    fun getName() : String  = MaToolApplication.getString(nameResId)

    companion object {
        val PARAMETER_KEY = ""
        // Truncates parameterValue to Int before comparing: 1 gives WITH_ATM, anything else
        // WITH_REGULATOR_BLOCK.
        fun getByValue(currVal: Int): FlowAdjustedVacuum2Types {
            for(x in values() ) {
                if(x.parameterValue.toInt() == currVal) return x
            }
            return WITH_REGULATOR_BLOCK;
        }
        fun getValsForAccesLevel(accesLevel: AccessLevel) : Array<Double> = availableValues().map { it.parameterValue }.toTypedArray()
        fun getLabelsForAccesLevel(accesLevel: AccessLevel) : Array<String> = availableValues().map{it.getName()}.toTypedArray()
        // Nothing is filtered here, so the value and label arrays both list every entry in
        // declaration order.
        fun availableValues() : Array<FlowAdjustedVacuum2Types>  = values();
    }

}
