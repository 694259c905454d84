/*
 * Builds the main group of milking parameters, keeping only those the user's access level reaches.
 * Each parameter is constructed with its key list, limits or options, default and help text, then
 * passed to the local addIfAccessible extension, so the returned list keeps construction order
 * minus the dropped entries. The re-attach checkbox and its time range are linked only after both
 * exist. The unidentified-milking checkbox is added only when isHerdManagement is true. The
 * maximum milking time overrides conversion so the minutes shown map to the milliseconds stored.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.ClusterInitialPosition
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter

object MainParameters {
    fun get(userAccessLevel: AccessLevel, automationPanel: AutomationPanel, isHerdManagement: Boolean): List<Parameter> {
        val milkingParameters = mutableListOf<Parameter>()

        // Local extension closing over userAccessLevel and milkingParameters; a parameter below
        // the user's level is never added, so it is simply absent from the result.
        fun Parameter.addIfAccessible(minimalAccessLevel: AccessLevel) {
            if (userAccessLevel.hasAcces(minimalAccessLevel)) {
                milkingParameters.add(this)
            }
        }

        // Cluster initial position
        val clusterPositionSpinnerLabels = ClusterInitialPosition.getLabelsForAccesLevel(userAccessLevel) as Array<Any>

        // Values and labels both come from ClusterInitialPosition for the same access level, and
        // the default is the first label, so that label array must hold at least one entry or
        // indexing [0] throws.
        SpinnerParameter(
            R.string.mp_cluster_main,
            mutableListOf("THOR_PARAM_CLUSTER_INITIAL_POS"),
            ClusterInitialPosition.getValsForAccesLevel(userAccessLevel),
            clusterPositionSpinnerLabels,
            clusterPositionSpinnerLabels[0]
        ).addIfAccessible(AccessLevel.SETTING_PARAMETERS)

        // Vacuum On Delay
        RangeParameter(
            R.string.mp_vacuum_on_delay,
            mutableListOf("THOR_PARAM_MILKING_VACUUM_ON_DELAY"),
            0.0, 5.0, 0.0, 0.1, "s", R.string.mp_vacuum_on_delay_help_text
        ).addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        // Max pre milking time
        RangeParameter(
            R.string.mp_max_pre_milking_time,
            mutableListOf("THOR_PARAM_MILKING_PRE_TIME"),
            90.0, 240.0, 120.0, 1.0, "s", R.string.mp_max_pre_milking_time_help_text
        ).addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        // Milking post milking time
        RangeParameter(
            R.string.mp_post_milking_time,
            mutableListOf("THOR_PARAM_MILKING_POST_TIME"),
            0.0, 40.0, 15.0, 1.0, "s", R.string.mp_post_milking_time_help_text
        ).addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        // Cluster - Re-attach second pre milking
        val mp_cluster_re_attach_second_pre_milking =
            CheckboxParameter(
                R.string.mp_cluster_re_attach_second_pre_milking,
                mutableListOf("THOR_PARAM_MILKING_USE_REATTACH_PRE_MILK_TIME"),
                false,
                R.string.mp_cluster_re_attach_second_pre_milking_help
            )
        // Kept in a val rather than added inline, because the dependency link below needs a
        // reference to it.
        mp_cluster_re_attach_second_pre_milking.addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        // Cluster - Re-attach second pre milking_value
        val mp_cluster_re_attach_second_pre_milking_val =
            RangeParameter(
                R.string.mp_cluster_re_attach_second_pre_milking_val,
                mutableListOf("THOR_PARAM_MILKING_REATTACH_PRE_MILK_TIME"),
                15.0, 120.0, 60.0, 1.0, "s", R.string.mp_cluster_re_attach_second_pre_milking_val_help_text
            )
        mp_cluster_re_attach_second_pre_milking_val.addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        // The checkbox and its range both require MILKING_MARAMETERS, so either both are in the
        // list or neither is; the link can only be made once both are constructed.
        mp_cluster_re_attach_second_pre_milking.dependedParameters = listOf(mp_cluster_re_attach_second_pre_milking_val)
        // Re-assigning the current value propagates it to the depended parameters
        mp_cluster_re_attach_second_pre_milking.currentValue = mp_cluster_re_attach_second_pre_milking.currentValue

        // Show conductivity on MA200
        CheckboxParameter(
            R.string.mp_show_conductivity_on_ma200,
            mutableListOf("THOR_PARAM_MILKING_SHOW_COND_ALARM"),
            false,
            R.string.mp_show_conductivity_on_ma200_help_text
        ).addIfAccessible(AccessLevel.SETTING_PARAMETERS)

        // Milk of of unidentifined
        if (isHerdManagement ) {
            // Two gates apply: isHerdManagement must be true and the user must reach
            // EXPERT_CONFIGURATION_SETTINGS; failing either leaves this checkbox out of the
            // result.
            CheckboxParameter(
                R.string.mp_milk_of_unidentifined,
                mutableListOf("THOR_PARAM_SYSTEM_ALLOW_MILKING_WITH_UNVERIFIED_ID"),
                false,
                R.string.mp_milk_of_unidentifined_help_text
            ).addIfAccessible(AccessLevel.EXPERT_CONFIGURATION_SETTINGS)
        }

        // Max Milking time
        object : RangeParameter(
            R.string.mp_max_milk_time,
            mutableListOf("THOR_PARAM_MILKING_MAX_MILKING_TIME"),
            0.0, 30.0, 12.0, 0.1, "min", R.string.mp_max_milk_time_help_text
        ) {
            /**
             * Shown in minutes but stored in milliseconds: 12.0 min gives 720000, and one 0.1 step
             * is 6000. The product is rounded to the nearest integer.
             */
            override fun getParameterValue(): Int = Math.floor((currentValue as Double) * 60000 + 0.5).toInt()
            /**
             * Inverse of getParameterValue: 90000 becomes 1.5 min. Dividing by 60000.0 keeps the
             * fraction, where integer division would give 1. Setting originalValue and
             * currentValue together leaves the parameter unchanged after loading.
             */
            override fun setParameterValue(source: Int) {
                originalValue = source / 60000.0
                currentValue = originalValue
            }
        }.addIfAccessible(AccessLevel.FARMER_PARAMETERS)

        // Comfort Start Delay Last Retract
        RangeParameter(
            R.string.mp_comfort_start_delay_last_retract,
            mutableListOf("THOR_PARAM_CS_RETRACT_DISABLED_TIME"),
            1.0, 10.0, 8.0, 0.1, "", R.string.mp_comfort_start_delay_last_retract_help_text
        ).addIfAccessible(AccessLevel.MILKING_MARAMETERS)

        // Empty when the user's level reaches none of the minimal levels used above.
        return milkingParameters
    }
}
