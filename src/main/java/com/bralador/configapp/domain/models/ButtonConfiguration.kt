/*
 * Maps numeric button function codes to entries whose toString gives a localized label, so an
 * entry can be shown directly as text.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R

enum class ButtonConfiguration(private val labelId: Int,val value: Int) {
    NoFunction(R.string.button_config_val_0,0),
    SortOnce(R.string.button_config_val_2,2),
    SecondRound(R.string.button_config_val_3,3),
    AnimalIdentification(R.string.button_config_val_4,4),
    ForcedHiVacuum(R.string.button_config_val_5,5);

    override fun toString(): String {
        return MaToolApplication.getString(labelId)
    }

    companion object {
        /**
         * Linear search by code; any code without an entry, such as 1, falls back to NoFunction.
         */
        fun getByValue(value: Int): ButtonConfiguration {
            for(x in values()) {
                if (x.value == value) return x
            }
            return NoFunction
        }
    }
}
