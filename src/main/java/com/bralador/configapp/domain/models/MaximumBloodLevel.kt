/*
 * Offers the maximum blood level choices OFF, 1000 and 5000 with localized names and lookup
 * helpers.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R

enum class MaximumBloodLevel(
    val parameterValue: Double,
    val nameResId: Int //getString(nameResId) is available as method

) {
    OFF(0.0, R.string.mp_blood_max_level_value_off),
    v1000(1000.0, R.string.mp_blood_max_level_value_1000),
    v5000(5000.0, R.string.mp_blood_max_level_value_5000);
    fun getName() : String  = MaToolApplication.getString(nameResId)

    companion object {
        // Matches on the Int part of parameterValue, so 1000 gives v1000; any other number yields
        // OFF.
        fun getByValue(currVal: Int): MaximumBloodLevel {
            for(x in values() ) {
                if(x.parameterValue.toInt() == currVal) return x
            }
            return OFF
        }
        // Both arrays come from values(), so they stay index-aligned: position 1 holds 1000.0 and
        // its label.
        fun getValsForAccesLevel(accesLevel: AccessLevel) : Array<Double> = values().map { it.parameterValue }.toTypedArray()
        fun getLabelsForAccesLevel(accesLevel: AccessLevel) : Array<String> = values().map{it.getName()}.toTypedArray()
    }
}
