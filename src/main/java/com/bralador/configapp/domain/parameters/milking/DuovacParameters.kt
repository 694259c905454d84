/*
 * Builds the Duovac vacuum settings for a user's AccessLevel: low-flow and high-vacuum-delay
 * ranges, and an automatic forced-vacuum checkbox with its delay and time ranges. It also adds a
 * post-milk vacuum range that reads and writes whole numbers, and a cleaning-timeout spinner. Each
 * parameter goes through addIfAccess, which keeps it only when hasAcces allows the given level.
 * The required level differs per item: FARMER_PARAMETERS, SETTING_PARAMETERS or
 * MILKING_MARAMETERS.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter

object DuovacParameters {
    fun get(userAccessLevel: AccessLevel, automationPanel: AutomationPanel): List<Parameter> {
        val command = mutableListOf<Parameter>()
        fun addIfAccess(param: Parameter, needAccessLevel: AccessLevel) {
            if (userAccessLevel.hasAcces(needAccessLevel)) {
                command.add(param)
            }
        }

        addIfAccess(RangeParameter(
            labelText = R.string.mp_duovac_low_flow_limit,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_FLOW_LOW_LIMIT"),
            minValue = 0.1,
            maxValue = 0.5,
            defaultValue = 0.2,
            step = 0.1,
            unit = "kg/min",
            infoResId = R.string.mp_duovac_low_flow_limit_help_text,
            
        ), AccessLevel.FARMER_PARAMETERS)

        // The range 0.0 to 25.0 s in 0.1 steps gives 251 positions. This parameter needs
        // SETTING_PARAMETERS.
        addIfAccess(RangeParameter(
            labelText = R.string.mp_duovac_high_vacuum_delay,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_FLOW_HIGH_DELAY"),
            minValue = 0.0,
            maxValue = 25.0,
            defaultValue = 5.0,
            step = 0.1,
            unit = "s",
            infoResId = R.string.mp_duovac_high_vacuum_delay_help_text,
            
        ), AccessLevel.SETTING_PARAMETERS)

        val autoHighVacuumParameter = CheckboxParameter(
            labelText = R.string.mp_duovac_auto_high_vacuum,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_ENABLE_FORCED_VACUUM_AUTO_MODE"),
            originalValue = false,
            infoResId = R.string.mp_duovac_auto_high_vacuum_help_text,
        )
        addIfAccess(autoHighVacuumParameter, AccessLevel.SETTING_PARAMETERS)

        val forcedVacuumDelayParameter = RangeParameter(
            labelText = R.string.mp_duovac_auto_forced_high_vacuum,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_FORCED_VACUUM_AUTO_DELAY"),
            minValue = 0.0,
            maxValue = 120.0,
            defaultValue = 60.0,
            step = 1.0,
            unit = "s",
            infoResId = R.string.mp_duovac_auto_forced_high_vacuum_help_text,
            
        )
        addIfAccess(forcedVacuumDelayParameter, AccessLevel.FARMER_PARAMETERS)

        // Whole-second steps from 0 to 150 give 151 positions, with a default of 30 s.
        val forcedVacuumTimeParameter = RangeParameter(
            labelText = R.string.mp_duovac_forced_vacuum_time,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_FORCED_VACUUM_TIME"),
            minValue = 0.0,
            maxValue = 150.0,
            defaultValue = 30.0,
            step = 1.0,
            unit = "s",
            infoResId = R.string.mp_duovac_forced_vacuum_time_help_text,
            
        )
        addIfAccess(forcedVacuumTimeParameter, AccessLevel.FARMER_PARAMETERS)

        // The checkbox needs SETTING_PARAMETERS, but its two dependents need only
        // FARMER_PARAMETERS, so the list can hold the dependents without the checkbox. The link is
        // made either way. Setting dependedParameters first lets the next self-assignment reach
        // them.
        autoHighVacuumParameter.dependedParameters = listOf(forcedVacuumDelayParameter, forcedVacuumTimeParameter)
        // Re-assigning the current value propagates it to the depended parameters
        autoHighVacuumParameter.currentValue = autoHighVacuumParameter.currentValue

        // Anonymous RangeParameter subclass that changes only the value conversion: the stored
        // value is an Int, while the slider works in doubles from 100 to 1000 in steps of 1.
        val postMilkVacuumParameter = object : RangeParameter(
            labelText = R.string.mp_duovac_dv_in_post_milk,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_POST_MILK_VACUUM"),
            minValue = 100.0,
            maxValue = 1000.0,
            defaultValue = 330.0,
            step = 1.0,
            
        ) {
            // Sets originalValue and currentValue together, so a freshly loaded value such as 330
            // shows as 330.0 and counts as unchanged.
            override fun setParameterValue(source: Int) {
                originalValue = source.toDouble()
                currentValue = originalValue
            }

            // toInt truncates toward zero, so a current value of 330.7 returns 330. currentValue
            // must hold a Double, or the cast throws.
            override fun getParameterValue(): Int = (currentValue as Double).toInt()
        }
        addIfAccess(postMilkVacuumParameter, AccessLevel.MILKING_MARAMETERS)

        // The labels are resolved to strings through MaToolApplication when the list is built, not
        // kept as resource ids.
        val labels = arrayOf(
            MaToolApplication.getString(R.string.mp_duovac_cleaning_delay_on),
            MaToolApplication.getString(R.string.mp_duovac_cleaning_delay_oncont),
        )
        // allValues holds 0.0 and 24 × 5 × 60 × 1000 = 7,200,000 ms, and labels has the same two
        // entries. originalValue picks labels[1], the label that sits beside 7,200,000.
        val cleaningDelayParameter = SpinnerParameter(
            labelText = R.string.mp_duovac_cleaning_delay,
            parameterKey = mutableListOf("THOR_PARAM_CLEANING_TIMEOUT_MS"),
            allValues = arrayOf(0.0, 24.0 * 5.0 * 60.0 * 1000.0),
            allValuesDisplayText = labels as Array<Any>,
            originalValue = labels[1],
            infoResId = R.string.mp_duovac_cleaning_delay_help_text,
        )
        addIfAccess(cleaningDelayParameter, AccessLevel.SETTING_PARAMETERS)

        return command
    }
}
