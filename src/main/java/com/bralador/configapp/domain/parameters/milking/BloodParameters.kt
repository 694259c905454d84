/*
 * Builds the list of blood-alarm milking settings for one user: a maximum-level spinner and three
 * on/off checkboxes, each tied to a THOR_PARAM key. The single get call creates every parameter
 * and passes it through the local addIfAccess filter, which checks it against the user's
 * AccessLevel. All four use the FARMER_PARAMETERS level, and the result keeps the order of the
 * calls.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.MaximumBloodLevel
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter

object BloodParameters {
    fun get(userAccessLevel: AccessLevel, automationPanel: AutomationPanel): List<Parameter> {
        val command = mutableListOf<Parameter>()
        // Appends to command only when hasAcces returns true for the required level. Otherwise the
        // parameter is built and discarded, so the returned list holds only permitted items, in
        // call order.
        fun addIfAccess(param: Parameter, needAccessLevel: AccessLevel) {
            if (userAccessLevel.hasAcces(needAccessLevel)) {
                command.add(param)
            }
        }

        // Both the labels and the values come from MaximumBloodLevel for this user's level, so the
        // choices can differ between users. originalValue takes the first label, so at least one
        // label must exist or the [0] index throws.
        val bloodLevelLabels = MaximumBloodLevel.getLabelsForAccesLevel(userAccessLevel)
        addIfAccess(SpinnerParameter(
            labelText = R.string.mp_blood_max_level,
            
            parameterKey = mutableListOf("THOR_PARAM_MILKING_BLOOD_ALARM_LEVEL"),
            allValues = MaximumBloodLevel.getValsForAccesLevel(userAccessLevel),
            allValuesDisplayText = bloodLevelLabels as Array<Any>,
            originalValue = bloodLevelLabels[0],
            infoResId = R.string.mp_blood_max_level_help_text,
            
        ), AccessLevel.FARMER_PARAMETERS)

        // Each checkbox here starts unchecked through originalValue = false.
        addIfAccess(CheckboxParameter(
            labelText = R.string.mp_blood_show_blood_ma200,
            
            parameterKey = mutableListOf("THOR_PARAM_MILKING_SHOW_BLOOD_ALARM"),
            originalValue = false,
            infoResId = R.string.mp_blood_show_blood_ma200_help_text,
            
        ), AccessLevel.FARMER_PARAMETERS)

        addIfAccess(CheckboxParameter(
            labelText = R.string.mp_blood_auto_takeoff_at_alarm,
            
            parameterKey = mutableListOf("THOR_PARAM_MILKING_BLOOD_RETRACT"),
            originalValue = false,
            infoResId = R.string.mp_blood_auto_takeoff_at_alarm_help_text,
            
        ), AccessLevel.FARMER_PARAMETERS)

        addIfAccess(CheckboxParameter(
            labelText = R.string.mp_blood_reminder_on_mpc,
            
            parameterKey = mutableListOf("THOR_PARAM_MILKING_SHOW_BLOOD_REMINDER"),
            originalValue = false,
            infoResId = R.string.mp_blood_reminder_on_mpc_help_text,
            
        ), AccessLevel.FARMER_PARAMETERS)

        return command
    }
}
