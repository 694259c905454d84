/*
 * Assembles the full milking parameter list by concatenating seven groups in a fixed order, each
 * already filtered by the user's access level, then optionally overlays stored values onto it.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.database.RealmPair
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.utils.setParameterValue

object MilingParametersHelper {

    fun getAllParameterItems(
        userAccessLevel: AccessLevel,
        automationPanel: AutomationPanel,
        isHerdManagement: Boolean,
        milkingParameters: List<RealmPair>? = null
    ): MutableList<Parameter> {

        val parameterList = mutableListOf<Parameter>()

        parameterList.addAll(MainParameters.get(userAccessLevel, automationPanel, isHerdManagement))
        parameterList.addAll(PulsationParameters.get(userAccessLevel, automationPanel))
        parameterList.addAll(BloodParameters.get(userAccessLevel, automationPanel))
        parameterList.addAll(ClusterRetractionParameters.get(userAccessLevel, automationPanel))
        parameterList.addAll(SlipBlockParameters.get(userAccessLevel, automationPanel))
        parameterList.addAll(DuovacParameters.get(userAccessLevel, automationPanel))
        parameterList.addAll(FlowAdjustedVacuumParameters.get(userAccessLevel, automationPanel))

        // Runs only after every group is in the list, so a stored pair can reach a parameter from
        // any group; with the default null nothing is applied and the constructed defaults stay.
        milkingParameters?.forEach{ pair -> parameterList.setParameterValue(pair) }

        return parameterList
    }
}
