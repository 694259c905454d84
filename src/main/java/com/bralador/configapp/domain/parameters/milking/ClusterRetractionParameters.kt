/*
 * Builds the cluster take-off settings: flow-limit and delay ranges, a pulsator-mode spinner for
 * take-off, and a milk-sweep checkbox with its sweep delay and duration ranges. get sends each
 * parameter through addIfAccess against the user's AccessLevel. The delay and the spinner need
 * MILKING_MARAMETERS; the rest need FARMER_PARAMETERS. After all three sweep parameters exist, the
 * checkbox is linked to the two ranges, and then its value is re-assigned.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.PulsatorMode
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter

object ClusterRetractionParameters {
    fun get(userAccessLevel: AccessLevel, automationPanel: AutomationPanel): List<Parameter> {
        val command = mutableListOf<Parameter>()
        fun addIfAccess(param: Parameter, needAccessLevel: AccessLevel) {
            if (userAccessLevel.hasAcces(needAccessLevel)) {
                command.add(param)
            }
        }

        // The slider runs from 0.1 to 1.2 kg/min in 0.1 steps, which gives 12 positions, and
        // starts at 0.4.
        addIfAccess(RangeParameter(
            labelText = R.string.mp_take_off_limit,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_FLOW_TAKE_OFF_LIMIT"),
            minValue = 0.1,
            maxValue = 1.2,
            defaultValue = 0.4,
            step = 0.1,
            unit = "kg/min",
            infoResId = R.string.mp_take_off_limit_help_text,
            
        ), AccessLevel.FARMER_PARAMETERS)

        // This one needs MILKING_MARAMETERS instead of the farmer level. The range 0.0 to 9.9 s in
        // 0.1 steps gives 100 positions, with a default of 3.2 s.
        addIfAccess(RangeParameter(
            labelText = R.string.mp_take_off_delay,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_TAKE_OFF_DELAY"),
            minValue = 0.0,
            maxValue = 9.9,
            defaultValue = 3.2,
            step = 0.1,
            unit = "s",
            infoResId = R.string.mp_take_off_delay_help_text,
            
        ), AccessLevel.MILKING_MARAMETERS)

        // The labels are cast once and used twice: as the display text and, through index 0, as
        // the first selection. PulsatorMode must return at least one label for this access level.
        val pulsatorModeLabels = PulsatorMode.getLabelsForAccesLevel(userAccessLevel) as Array<Any>
        addIfAccess(SpinnerParameter(
            labelText = R.string.mp_pulsation_during_take_off,
            
            parameterKey = mutableListOf("THOR_PARAM_MILKING_TAKE_OFF_PULSATOR_MODE"),
            allValues = PulsatorMode.getValsForAccesLevel(userAccessLevel),
            allValuesDisplayText = pulsatorModeLabels,
            originalValue = pulsatorModeLabels[0],
            infoResId = R.string.mp_pulsation_during_take_off_help_text_0,
            
        ), AccessLevel.MILKING_MARAMETERS)

        // This checkbox and the two ranges below are kept in local vals so they can be linked as
        // dependents after all three are created.
        val milkSweepParameter = CheckboxParameter(
            labelText = R.string.mp_milk_sweep,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_ENABLE_SWEEP"),
            originalValue = false,
            infoResId = R.string.mp_milk_sweep_help_text,
            
        )
        addIfAccess(milkSweepParameter, AccessLevel.FARMER_PARAMETERS)

        val sweepDelayParameter = RangeParameter(
            labelText = R.string.mp_sweep_delay,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_SWEEP_DELAY"),
            minValue = 0.0,
            maxValue = 9.9,
            defaultValue = 2.0,
            step = 0.1,
            unit = "s",
            infoResId = R.string.mp_sweep_delay_help_text,
            
        )
        addIfAccess(sweepDelayParameter, AccessLevel.FARMER_PARAMETERS)


        val sweepDurationParameter = RangeParameter(
            labelText = R.string.mp_sweep_duration,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_SWEEP_DURATION"),
            minValue = 0.0,
            maxValue = 9.9,
            defaultValue = 1.3,
            step = 0.1,
            unit = "s",
            infoResId = R.string.mp_sweep_duration_help_text,
            
        )
        addIfAccess(sweepDurationParameter, AccessLevel.FARMER_PARAMETERS)

        // The link is made whether or not addIfAccess kept these parameters. The self-assignment
        // that follows can only reach the ranges because dependedParameters is set first.
        milkSweepParameter.dependedParameters = listOf(sweepDelayParameter, sweepDurationParameter)
        // Re-assigning the current value propagates it to the depended parameters
        milkSweepParameter.currentValue = milkSweepParameter.currentValue

        return command
    }
}
