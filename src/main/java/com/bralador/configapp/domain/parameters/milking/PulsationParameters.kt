/*
 * Returns the pulsation rate and ratio spinners, or an empty list when the user lacks
 * MILKING_MARAMETERS. When the automation panel has a Duovac regulator block, four spinners are
 * returned, each bound to one key. Otherwise only the two high spinners are returned, and each of
 * them also carries its low counterpart's key.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.parameters.model.SpinnerParameter

object PulsationParameters {

    fun get(userAccessLevel: AccessLevel, automationPanel: AutomationPanel) :List<SpinnerParameter> {
        if (userAccessLevel.hasAcces(AccessLevel.MILKING_MARAMETERS)) {
            // Built fresh on each call, so the keys added in the non-Duovac branch never
            // accumulate across calls. Options pair by index, 50.0 with "50" and 60.0 with "60",
            // and the default is given as the label "60".
            val pulsationRateHigh = SpinnerParameter(
                R.string.mp_pulsation_rate_high,
                mutableListOf("THOR_PARAM_MILKING_MAIN_PULSATION_RATE"),
                arrayOf(50.0, 60.0), arrayOf("50", "60"), "60", "bmp",
                R.string.mp_pulsation_rate_high_help_text
            )
            // The default "65/35" is the label paired with 65.0.
            val pulsationRatioHigh = SpinnerParameter(
                R.string.mp_pulsation_ratio_high,
                mutableListOf("THOR_PARAM_MILKING_MAIN_PULSATION_RATIO"),
                arrayOf(60.0, 65.0, 70.0),
                arrayOf("60/40", "65/35", "70/30"),
                "65/35", "%", R.string.mp_pulsation_ratio_high_help_text
            )
            val pulsationRatelow = SpinnerParameter(
                R.string.mp_pulsation_rate_low,
                mutableListOf("THOR_PARAM_MILKING_PRE_PULSATION_RATE"),
                arrayOf(50.0), arrayOf("50"), "50", "bmp", R.string.mp_pulsation_rate_low_help_text
            )
            // The low rate and low ratio spinners each offer a single fixed choice.
            val pulsationRatiolow = SpinnerParameter(
                R.string.mp_pulsation_ratio_low,
                mutableListOf("THOR_PARAM_MILKING_PRE_PULSATION_RATIO"),
                arrayOf(30.0), arrayOf("30/70"), "30/70", "%", R.string.mp_pulsation_ratio_low_help_text
            )
            // The returned order differs from construction order: the low ratio comes before the
            // low rate.
            if (automationPanel.hasRegulatorBlockTypeDuovac) {
                return listOf(pulsationRateHigh, pulsationRatioHigh, pulsationRatiolow, pulsationRatelow)
            } else {
                // Without Duovac, the low spinners are not returned, and their keys ride on the
                // high rate and ratio spinners instead. This is why the key lists are mutable.
                pulsationRateHigh.parameterKey.add("THOR_PARAM_MILKING_PRE_PULSATION_RATE")
                pulsationRatioHigh.parameterKey.add("THOR_PARAM_MILKING_PRE_PULSATION_RATIO")

                return listOf(pulsationRateHigh, pulsationRatioHigh)
            }
        }

        return arrayListOf()
    }
}
