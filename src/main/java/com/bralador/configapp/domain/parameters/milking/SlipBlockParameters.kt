/*
 * Builds the slip and block alarm parameters, adding each only when the user's access level
 * reaches its minimum. The two level ranges override value conversion so the stored integer and
 * the shown double map one to one. The checkbox keeps its class's own conversion. The result
 * follows construction order.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter

object SlipBlockParameters {
    fun get(userAccessLevel: AccessLevel, automationPanel: AutomationPanel) :List<Parameter> {
        val slipBlockParameters =  mutableListOf<Parameter>()

        fun Parameter.addIfAccessible(minimalAccessLevel: AccessLevel) {
            if (userAccessLevel.hasAcces(minimalAccessLevel)) {
                slipBlockParameters.add(this)
            }
        }

        // Slip Alarm Level
        object : RangeParameter(
            R.string.mp_slip_alarm_level,
            mutableListOf("THOR_PARAM_MILKING_SLIP_AIR_BLEED_LEVEL"),
            80.0, 255.0, 80.0, 1.0, "", R.string.mp_slip_alarm_level_help_text
        ){
            /**
             * toInt truncates toward zero: 120.0 gives 120, and 120.7 would also give 120; with a
             * 1.0 step the value is normally whole.
             */
            override fun getParameterValue(): Int = (this.currentValue as Double).toInt()
            override fun setParameterValue(source: Int) {
                originalValue = source.toDouble()
                currentValue = originalValue
            }
        }.addIfAccessible(AccessLevel.FARMER_PARAMETERS)

        // Block Alarm Level
        object : RangeParameter(
            R.string.mp_block_alarm_level,
            mutableListOf("THOR_PARAM_MILKING_BLOCKED_AIR_BLEED_LEVEL"),
            0.0, 79.0, 0.0, 1.0, "", R.string.mp_block_alarm_level_help_text
        ) {
            // Its range 0–79 sits directly below the slip range 80–255, so the two ranges do not
            // overlap.
            override fun getParameterValue(): Int = (this.currentValue as Double).toInt()
            // Loads the same way as the slip level: 40 becomes 40.0, and both original and current
            // values are set, so the parameter starts unchanged.
            override fun setParameterValue(source: Int) {
                originalValue = source.toDouble()
                currentValue = originalValue
            }
        }.addIfAccessible(AccessLevel.FARMER_PARAMETERS)

        // Slip block alarms
        CheckboxParameter(
            R.string.mp_slip_block_alarm,
            mutableListOf("THOR_PARAM_MILKING_SHOW_BLOCK_AND_SLIP_ALARM"),
            false,
            R.string.mp_slip_block_alarm_help_text
        ).addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        return slipBlockParameters
    }
}
