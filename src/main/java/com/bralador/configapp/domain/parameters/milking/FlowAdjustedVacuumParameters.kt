/*
 * Builds the flow-adjusted vacuum settings as a flat list of parameter models, filtered by the
 * user's access level. One call to get creates every parameter, adds each to the returned list in
 * creation order only when the user's access allows it, and then wires them together. The level-2
 * and level-3 checkboxes exclude each other and each lists the fields it governs, while the
 * level-2 type spinner ties two sets of output-pin fields to its first two labels. The spinner
 * also supplies extra key/value pairs to write with it, chosen by parameter version and by its
 * selected label. The object holds no fields, so each call builds fresh instances.
 */
package com.bralador.configapp.domain.parameters.milking

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.FlowAdjustedVacuum2Types
import com.bralador.configapp.domain.models.database.RealmPair
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.MilkingModeParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.domain.parameters.model.RegulatorBlockTypeParameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter
import io.realm.RealmList

object FlowAdjustedVacuumParameters {

    /**
     * Returns only the parameters the user may access, in the order they are created below, with
     * the cross-parameter links already set.
     */
    fun get(
        userAccessLevel: AccessLevel,
        automationPanel: AutomationPanel
    ): MutableList<Parameter> {
        val list = mutableListOf<Parameter>()
        // Every parameter is still constructed and wired into the dependency lists even when this
        // check keeps it out of the result, so hidden parameters can appear in another parameter's
        // links.
        val addIfAccessible: (Parameter, AccessLevel) -> Unit = { p, level ->
            if (userAccessLevel.hasAcces(level)) list.add(p)
        }

        // Level-2 checkbox, unchecked by default; it is linked further down to the spinner and the
        // shared boost fields.
        val use2Vac = CheckboxParameter(
            labelText = R.string.mp_use_flow_adjusted_vacuum_level_2,
            parameterKey = mutableListOf("&vaccLvL2"),
            originalValue = false,
            infoResId = R.string.mp_use_flow_adjusted_vacuum_level_2_help_text
        ).apply {
            addIfAccessible(this, AccessLevel.MILKING_MARAMETERS)
        }

        // The labels must hold at least two entries, because index 0 and index 1 are read below
        // and an index out of range throws.
        val vacuum2TypeLabels = FlowAdjustedVacuum2Types.getLabelsForAccesLevel(userAccessLevel)
        // Fixed pairs written with the spinner. Vacuum values are written as the number times ten,
        // so 33 becomes 330 and 52 becomes 520. Built once per call and shared by every call of
        // the override below.
        val abSignalPins = RealmList(
            *arrayOf(
                RealmPair("THOR_PARAM_MILKING_MODE", MilkingModeParameter.BOOST_VAC.intValue),
                RealmPair("THOR_PARAM_MILKING_PRE_MILK_VACUUM", 33 * 10),
                RealmPair("THOR_PARAM_MILKING_PRE_PULSATION_VACUUM", 33 * 10),
                RealmPair("THOR_PARAM_MILKING_MAIN_MILK_VACUUM", 33 * 10),
                RealmPair("THOR_PARAM_MILKING_MAIN_PULSATION_VACUUM", 33 * 10),
                RealmPair("THOR_PARAM_MILKING_POST_MILK_VACUUM", 33 * 10),
                RealmPair("THOR_PARAM_MILKING_POST_PULSATION_VACUUM", 33 * 10),
                RealmPair("THOR_PARAM_MILKING_BOOST_MILK_VACUUM", 52 * 10),
                RealmPair("THOR_PARAM_MILKING_BOOST_PULSATION_VACUUM", 52 * 10)
            )
        )
        // Anonymous subclass, so the spinner can add extra pairs based on its own current value;
        // it starts on the first label.
        val vacuum2Type = object : SpinnerParameter(
            labelText = R.string.empty,
            parameterKey = mutableListOf("&vaccLvL2type"),
            allValues = FlowAdjustedVacuum2Types.getValsForAccesLevel(userAccessLevel),
            allValuesDisplayText = vacuum2TypeLabels as Array<Any>,
            originalValue = vacuum2TypeLabels[0]
        ) {
            // Builds a new list on each call, so the adds below never change abSignalPins itself.
            override fun getExtraParametersToSet(paramsVersion: Int): RealmList<RealmPair> {
                val result = RealmList<RealmPair>()
                result.addAll(abSignalPins)

                // The version decides the regulator block type: 306 or lower gives DUOVAC, 307 or
                // higher gives USE_VAC_SIGNALS.
                if (paramsVersion > 306) {
                    result.add(
                        RealmPair(
                            "THOR_PARAM_REGULATOR_BLOCK_TYPE",
                            RegulatorBlockTypeParameter.USE_VAC_SIGNALS.intValue
                        )
                    )
                } else {
                    result.add(
                        RealmPair(
                            "THOR_PARAM_REGULATOR_BLOCK_TYPE",
                            RegulatorBlockTypeParameter.DUOVAC.intValue
                        )
                    )
                }

                // The four signal counts are added only when the spinner is off its first label.
                // With the first label the result is the nine fixed pairs plus the block type;
                // with any other label it holds fourteen pairs.
                if (currentValue != vacuum2TypeLabels[0]) {
                    result.add(RealmPair("THOR_PARAM_VACUUM_NO_VAC_SIGNALS", 3))
                    result.add(RealmPair("THOR_PARAM_VACUUM_LOW_VAC_SIGNALS", 1))
                    result.add(RealmPair("THOR_PARAM_VACUUM_HIGH_VAC_SIGNALS", 1))
                    result.add(RealmPair("THOR_PARAM_VACUUM_BOOST_VAC_SIGNALS", 2))
                }

                return result
            }
        }.apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Pin fields for index 1 run from 1 to 24 in whole steps, unscaled; the same setup is
        // repeated for index 2 and index 3 below.
        val lowVacuumOutputPinIndex1 = RangeParameter(
            labelText = R.string.mp_vacuum_low_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_LOW_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_low_output_pin_help_text_1,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }
        val highVacuumOutputPinIndex1 = RangeParameter(
            labelText = R.string.mp_vacuum_high_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_HIGH_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_high_output_pin_help_text_1,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Uses the same key as the index-1 low pin and differs only in help text; which of the two
        // applies comes from its spinner label in dependedParameters.
        val lowVacuumOutputPinIndex2 = RangeParameter(
            labelText = R.string.mp_vacuum_low_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_LOW_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_low_output_pin_help_text_2,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }
        val highVacuumOutputPinIndex2 = RangeParameter(
            labelText = R.string.mp_vacuum_high_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_HIGH_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_high_output_pin_help_text_2,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Pairs each pin field with the spinner label it belongs to: the index-1 pair with the
        // first label and the index-2 pair with the second.
        vacuum2Type.dependedParameters = listOf(
            lowVacuumOutputPinIndex1 to vacuum2TypeLabels[0],
            highVacuumOutputPinIndex1 to vacuum2TypeLabels[0],
            lowVacuumOutputPinIndex2 to vacuum2TypeLabels[1],
            highVacuumOutputPinIndex2 to vacuum2TypeLabels[1]
        )

        //3 Vacuum level
        val use3Vac = CheckboxParameter(
            labelText = R.string.mp_use_flow_adjusted_vacuum_level_3,
            parameterKey = mutableListOf("&vaccLvL3"),
            originalValue = false,
            infoResId = R.string.mp_use_flow_adjusted_vacuum_level_3_help_text
        ).apply {
            addIfAccessible(this, AccessLevel.MILKING_MARAMETERS)
        }

        // Level-3 pin fields reuse the low and high pin keys from levels 1 and 2 and are linked
        // only to use3Vac.
        val lowVacuumOutputPinIndex3 = RangeParameter(
            labelText = R.string.mp_vacuum_low_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_LOW_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_low_output_pin_help_text_1,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }
        val highVacuumOutputPinIndex3 = RangeParameter(
            labelText = R.string.mp_vacuum_high_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_HIGH_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_high_output_pin_help_text_1,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }
        // This key has no PARAM segment, unlike the other pin keys, and is passed through exactly
        // as written.
        val acrOutputPinIndex3 = RangeParameter(
            labelText = R.string.mp_acr_output_pin,
            parameterKey = mutableListOf("THOR_VACUUM_ACR_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_acr_output_pin_help_text_1,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }
        // Reuses the index-2 low-pin help text.
        val booostOutputPinIndex3 = RangeParameter(
            labelText = R.string.mp_boost_output_pin,
            parameterKey = mutableListOf("THOR_PARAM_BOOST_OUTPUT_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_low_output_pin_help_text_2,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Reuses the index-2 high-pin help text.
        val vacuumControlPinIndex3 = RangeParameter(
            labelText = R.string.mp_vacuum_cintrol_pin,
            parameterKey = mutableListOf("THOR_PARAM_VACUUM_CONTROL_PIN"),
            minValue = 1.0,
            maxValue = 24.0,
            defaultValue = 0.0,
            step = 1.0,
            unit = "",
            infoResId = R.string.mp_vacuum_high_output_pin_help_text_2,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // The boost fields from here to the minimum time appear in the dependency lists of both
        // checkboxes, so either level can control them.
        val boostPulsationRate = RangeParameter(
            labelText = R.string.mp_milking_boost_pulsation_rate,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_BOOST_PULSATION_RATE"),
            minValue = 50.0,
            maxValue = 74.0,
            defaultValue = 60.0,
            step = 1.0,
            unit = "bpm",
            infoResId = R.string.mp_milking_boost_pulsation_rate_help_text,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        val boostPulsationRatio = RangeParameter(
            labelText = R.string.mp_milking_boost_pulsation_ratio,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_BOOST_PULSATION_RATIO"),
            minValue = 50.0,
            maxValue = 74.0,
            defaultValue = 70.0,
            step = 1.0,
            unit = "%",
            infoResId = R.string.mp_milking_boost_pulsation_ratio_help_text,
            parameterScaling = 1.0
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Same settings as the exit flow below, passed by position in the constructor's order:
        // label, key, minimum, maximum, default, step, unit, help. parameterScaling is omitted and
        // so takes the constructor's default. The range 2.0 to 6.0 in steps of 0.5 gives nine
        // choices.
        val boostVacuumEnterFlow = RangeParameter(
            R.string.mp_milking_boost_pulsation_vacuum_enter_flow,
            mutableListOf("THOR_PARAM_MILKING_BOOST_VAC_ENTRY_FLOW"),
            2.0,
            6.0,
            2.0,
            0.5,
            "kg/min",
            R.string.mp_milking_boost_pulsation_vacuum_enter_flow_help_text
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        val boostVacuumExitFlow = RangeParameter(
            labelText = R.string.mp_milking_boost_pulsation_vacuum_exit_flow,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_BOOST_VAC_EXIT_FLOW"),
            minValue = 2.0,
            maxValue = 6.0,
            defaultValue = 2.0,
            step = 0.5,
            unit = "kg/min",
            infoResId = R.string.mp_milking_boost_pulsation_vacuum_exit_flow_help_text
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Whole steps from 0 to 120 give 121 choices, and the default is the top of the range.
        val flowAdjVacuumMinTime = RangeParameter(
            labelText = R.string.mp_flow_adjusted_vacuum_minimum_type,
            parameterKey = mutableListOf("THOR_PARAM_MILKING_BOOST_VAC_MIN_TIME_MS"),
            minValue = 0.0,
            maxValue = 120.0,
            defaultValue = 120.0,
            step = 1.0,
            unit = "s",
            infoResId = R.string.mp_flow_adjusted_vacuum_minimum_type_help_text
        ).apply { addIfAccessible(this, AccessLevel.MILKING_MARAMETERS) }

        // Each checkbox names the other as its exclusion, so the link is set in both directions.
        use2Vac.exclusionParameters = listOf(use3Vac)
        use3Vac.exclusionParameters = listOf(use2Vac)

        // The type spinner is linked here rather than its pin fields; those pins depend on the
        // spinner's label instead.
        use2Vac.dependedParameters = listOf(
            vacuum2Type,
            boostPulsationRate,
            boostPulsationRatio,
            boostVacuumEnterFlow,
            boostVacuumExitFlow,
            flowAdjVacuumMinTime
        )
        // Re-assigning the current value propagates it to the depended parameters
        use2Vac.currentValue = use2Vac.currentValue
        // Level 3 governs its own five pin fields plus the same five boost fields as level 2.
        use3Vac.dependedParameters = listOf(
            lowVacuumOutputPinIndex3,
            highVacuumOutputPinIndex3,
            acrOutputPinIndex3,
            booostOutputPinIndex3,
            vacuumControlPinIndex3,
            boostPulsationRate,
            boostPulsationRatio,
            boostVacuumEnterFlow,
            boostVacuumExitFlow,
            flowAdjVacuumMinTime
        )
        // As with use2Vac, the value is re-assigned only after this checkbox's dependency list
        // exists.
        use3Vac.currentValue = use3Vac.currentValue

        // The returned list holds only the parameters that passed the access check; links to
        // parameters left out of it stay in place.
        return list
    }


}
