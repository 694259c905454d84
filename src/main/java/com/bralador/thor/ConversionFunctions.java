/*
 * Builds the list of parameter converters for a product and software version by merging three
 * static tables: default converters, per-product overrides and per-product, per-version overrides.
 * The static initializer fills only the MPC product table. getConverters copies the defaults,
 * overlays the product table, then overlays the one version table whose start version is the
 * highest not above the requested one, and finally drops null entries. testParameterOverride swaps
 * the contents of all three tables in place, so what getConverters returns depends on whether it
 * has run. All state is static and shared by every caller.
 */
package com.bralador.thor;

import com.bralador.thor.converters.BooleanConverter;
import com.bralador.thor.converters.BooleanReverseConverter;
import com.bralador.thor.converters.BooleanToMultipleAppBooleansConverter;
import com.bralador.thor.converters.ButtonFunctionConverter;
import com.bralador.thor.converters.Converters;
import com.bralador.thor.converters.HighVacuumConverter;
import com.bralador.thor.converters.IParameterConverter;
import com.bralador.thor.converters.InitialClusterPosConverter;
import com.bralador.thor.converters.KilogramsToGramsConverter;
import com.bralador.thor.converters.MilkingModeConverter;
import com.bralador.thor.converters.MinutesToMilliSecondsConverter;
import com.bralador.thor.converters.OneToOneConverter;
import com.bralador.thor.converters.OneToOneWithMultiplierConverter;
import com.bralador.thor.converters.PulsationRateRatioConverter;
import com.bralador.thor.converters.PulsationTakeOffModeConverter;
import com.bralador.thor.converters.SecondsToMilliSecondsConverter;
import com.bralador.thor.converters.ShowOptionalAlarmConverter;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class ConversionFunctions {
    /**
     * Product code for MPC.
     */
    private static final String MPC_PRODUCT_CODE = "89429450";

    /**
     * Map containing product + version dependent overrides for the default converters.
     * The key for the outer map is the product code,
     * the key for the inner map is the version from which the converters should be used.
     */
    private static final Map<String, NavigableMap<Integer, Map<Converters, IParameterConverter>>> productVersionOverrides =
            new HashMap<>();

    /**
     * Map containing product dependent overrides for the default converters.
     */
    private static final Map<String, Map<Converters, IParameterConverter>> productOverrides;

    /**
     * Version dependent converters for MPC.
     */
    private static final NavigableMap<Integer, Map<Converters, IParameterConverter>> mpcVersionOverrides =
            new TreeMap<>();

    /**
     * Default converters.
     */
    private static final Map<Converters, IParameterConverter> defaultConverters;

    /**
     * Converters used by MPC.
     */
    private static final Map<Converters, IParameterConverter> mpcConverters;

    static {
        // The outer productOverrides map is keyed by product code, and this block registers only
        // MPC_PRODUCT_CODE in it.
        productOverrides = new HashMap<>();
        // defaultConverters stays empty after this block. A product with no entries in
        // productOverrides or productVersionOverrides therefore gets an empty list from
        // getConverters, unless testParameterOverride has filled the defaults.
        defaultConverters = new HashMap<>();

        // MPC
        mpcConverters = new HashMap<>();
        // The MPC map is registered before it is populated; because the same map object is stored,
        // every put below is visible through productOverrides. Each Converters key holds one
        // converter, so a second put with the same key would replace the first.
        productOverrides.put(MPC_PRODUCT_CODE, mpcConverters);

        // Weight and time entries go through unit converters (kilograms to grams, seconds or
        // minutes to milliseconds), each constructed with a camel-case name and a THOR_PARAM_
        // identifier.
        mpcConverters.put(Converters.TAKEOFF_LIMIT_CONVERTER,
                new KilogramsToGramsConverter("takeoffLimit",
                        "THOR_PARAM_MILKING_FLOW_TAKE_OFF_LIMIT"));
        mpcConverters.put(Converters.VACUUM_DELAY_CONVERTER,
                new SecondsToMilliSecondsConverter("vacuumDelay",
                        "THOR_PARAM_MILKING_VACUUM_ON_DELAY"));
        mpcConverters.put(Converters.AUTO_FORCED_VACUUM_DELAY_CONVERTER,
                new SecondsToMilliSecondsConverter("autoForcedVacuumDelay",
                        "THOR_PARAM_MILKING_FORCED_VACUUM_AUTO_DELAY"));
        mpcConverters.put(Converters.BLOCK_ALARM_LEVEL_CONVERTER,
                new OneToOneConverter("blockAlarmLevel",
                        "THOR_PARAM_MILKING_BLOCKED_AIR_BLEED_LEVEL"));
        mpcConverters.put(Converters.SLIP_ALARM_LEVEL_CONVERTER,
                new OneToOneConverter("slipAlarmLevel",
                        "THOR_PARAM_MILKING_SLIP_AIR_BLEED_LEVEL"));
        // This converter takes an extra constructor argument, 100.0, besides its name and
        // identifier.
        mpcConverters.put(Converters.BLOOD_ALARM_LEVEL_CONVERTER,
                new OneToOneWithMultiplierConverter("bloodAlarmLevel",
                        "THOR_PARAM_MILKING_BLOOD_ALARM_LEVEL", 100.0));
        // One name is paired here with two THOR_PARAM_ identifiers instead of one.
        mpcConverters.put(Converters.AUTO_TAKEOFF_AT_BLOOD_ALARM_CONVERTER,
                new BooleanToMultipleAppBooleansConverter("autoTakeoffAtBloodAlarm",
                        "THOR_PARAM_MILKING_BLOOD_RETRACT",
                        "THOR_PARAM_MILKING_BLOOD_TAKE_OFF_REQUIRES_OVERRIDE"));
        mpcConverters.put(Converters.SHOW_CONDUCTIVITY_ALARM_CONVERTER,
                new BooleanConverter("showConductivityAlarm",
                        "THOR_PARAM_MILKING_SHOW_COND_ALARM"));
        mpcConverters.put(Converters.SHOW_BLOOD_ALARM_CONVERTER,
                new BooleanConverter("showBloodAlarm", "THOR_PARAM_MILKING_SHOW_BLOOD_ALARM"));
        mpcConverters.put(Converters.SHOW_BLOCK_AND_SLIP_ALARM_CONVERTER,
                new BooleanConverter("showBlockAndSlipAlarm",
                        "THOR_PARAM_MILKING_SHOW_BLOCK_AND_SLIP_ALARM"));
        mpcConverters.put(Converters.SHOW_BLOOD_REMINDER_CONVERTER,
                new BooleanConverter("showBloodReminder",
                        "THOR_PARAM_MILKING_SHOW_BLOOD_REMINDER"));
        mpcConverters.put(Converters.KICKOFF_SENSITIVITY_CONVERTER,
                new OneToOneConverter("kickoffSensitivity",
                        "THOR_PARAM_MILKING_KICK_OFF_PROB_LEVEL"));
        mpcConverters.put(Converters.COMFORT_BLOCK_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("comfortBlockTime",
                        "THOR_PARAM_CS_RETRACT_DISABLED_TIME"));
        mpcConverters.put(Converters.USE_REATTACH_PREMILK_TIME_CONVERTER,
                new BooleanConverter("useReattachPreMilkTime",
                        "THOR_PARAM_MILKING_USE_REATTACH_PRE_MILK_TIME"));
        mpcConverters.put(Converters.REATTACH_PREMILK_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("reattachPreMilkTime",
                        "THOR_PARAM_MILKING_REATTACH_PRE_MILK_TIME"));
        // The three upper buttons share ButtonFunctionConverter and differ only in name and
        // identifier.
        mpcConverters.put(Converters.UPPER_LEFT_BUTTON_FUNCTION_CONVERTER,
                new ButtonFunctionConverter("topLeftButtonFunction",
                        "THOR_PARAM_UPPER_LEFT_BTN_FUNCTION"));
        mpcConverters.put(Converters.UPPER_MIDDLE_BUTTON_FUNCTION_CONVERTER,
                new ButtonFunctionConverter("topMiddleButtonFunction",
                        "THOR_PARAM_UPPER_MIDDLE_BTN_FUNCTION"));
        mpcConverters.put(Converters.UPPER_RIGHT_BUTTON_FUNCTION_CONVERTER,
                new ButtonFunctionConverter("topRightButtonFunction",
                        "THOR_PARAM_UPPER_RIGHT_BTN_FUNCTION"));
        // The cleaning timeout goes through the minutes converter, unlike the seconds-based timing
        // entries around it.
        mpcConverters.put(Converters.CLEANING_TIMEOUT_CONVERTER,
                new MinutesToMilliSecondsConverter("cleaningTimeout",
                        "THOR_PARAM_CLEANING_TIMEOUT_MS"));
        // These converters take no constructor arguments, so any name or identifier they use is
        // not set in this class.
        mpcConverters.put(Converters.CLUSTER_INITIAL_POS_CONVERTER,
                new InitialClusterPosConverter());
        mpcConverters.put(Converters.SHOW_OPTIONAL_ALARM_CONVERTER,
                new ShowOptionalAlarmConverter());
        mpcConverters.put(Converters.COMFORT_START_CONVERTER,
                new BooleanConverter("comfortStart",
                        "THOR_PARAM_MILKING_ENABLE_COMFORT_START"));
        mpcConverters.put(Converters.RETENTION_BAR_VAC_BATCH_SIZE_CONVERTER,
                new OneToOneConverter("batchSizeRetentionBar",
                        "THOR_PARAM_RETENTION_BAR_VACUUM_BATCH_SIZE"));
        mpcConverters.put(Converters.RETENTION_BAR_VAC_BATCH_WAIT_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("delayBetweenBatchesRetentionBar",
                        "THOR_PARAM_RETENTION_BAR_VACUUM_BATCH_WAIT_TIME"));
        mpcConverters.put(Converters.CLUSTER_INITIAL_POS_HIGH_VAC_BATCH_SIZE_CONVERTER,
                new OneToOneConverter("batchSizeCluster",
                        "THOR_PARAM_CLUSTER_INITIAL_POS_HIGH_VACUUM_BATCH_SIZE"));
        mpcConverters.put(Converters.CLUSTER_INITIAL_POS_HIGH_VAC_BATCH_WAIT_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("delayBetweenBatchesCluster",
                        "THOR_PARAM_CLUSTER_INITIAL_POS_HIGH_VACUUM_BATCH_WAIT_TIME"));
        mpcConverters.put(Converters.SYSTEM_MAX_BLOCK_CLUSTER_RELEASE_TIME_MS_CONVERTER,
                new SecondsToMilliSecondsConverter("maxClusterReleaseBlockTime",
                        "THOR_PARAM_SYSTEM_MAX_BLOCK_CLUSTER_RELEASE_TIME_MS"));
        mpcConverters.put(Converters.ENABLE_PARLOUR_STATE_CHANGE_CONVERTER,
                new BooleanConverter("useParlourStateChange",
                        "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE"));
        mpcConverters.put(Converters.ENABLE_PARLOUR_STATE_CHANGE_MP_NO_CONVERTER,
                new OneToOneConverter("milkPlaceForParlourStateChange",
                        "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO"));
        mpcConverters.put(Converters.THOR_PARAM_SYSTEM_OVERRIDE_BLOCKING_ALLOWED_CONVERTER,
                new BooleanConverter("useOverrideForDumpOrDoNotMilk",
                        "THOR_PARAM_SYSTEM_OVERRIDE_BLOCKING_ALLOWED"));

        mpcConverters.put(Converters.MILK_SWEEP_CONVERTER,
                new BooleanConverter("milkSweep", "THOR_PARAM_MILKING_ENABLE_SWEEP"));
        // Like the cluster position and optional alarm entries, the high vacuum, milking mode and
        // pulsation rate ratio converters are created without arguments.
        mpcConverters.put(Converters.AUTO_HIGH_VACUUM_CONVERTER,
                new HighVacuumConverter());
        mpcConverters.put(Converters.PULSATION_DURING_TAKEOFF_CONVERTER,
                new PulsationTakeOffModeConverter("takeoffDelayOperation",
                        "THOR_PARAM_MILKING_TAKE_OFF_PULSATOR_MODE"));
        mpcConverters.put(Converters.TAKEOFF_DELAY_CONVERTER,
                new SecondsToMilliSecondsConverter("takeOffDelay",
                        "THOR_PARAM_MILKING_TAKE_OFF_DELAY"));
        mpcConverters.put(Converters.SWEEP_DELAY_CONVERTER,
                new SecondsToMilliSecondsConverter("sweepDelay",
                        "THOR_PARAM_MILKING_SWEEP_DELAY"));
        mpcConverters.put(Converters.SWEEP_DURATION_CONVERTER,
                new SecondsToMilliSecondsConverter("sweepDuration",
                        "THOR_PARAM_MILKING_SWEEP_DURATION"));
        mpcConverters.put(Converters.MAX_PREMILKING_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("maxPreMilkingTime",
                        "THOR_PARAM_MILKING_PRE_TIME"));
        mpcConverters.put(Converters.POST_MILKING_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("postMilkingTime",
                        "THOR_PARAM_MILKING_POST_TIME"));
        mpcConverters.put(Converters.FORCED_VACUUM_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("forcedVacuumTime",
                        "THOR_PARAM_MILKING_FORCED_VACUUM_TIME"));
        mpcConverters.put(Converters.LOW_FLOW_LIMIT_CONVERTER,
                new KilogramsToGramsConverter("lowFlowLimit",
                        "THOR_PARAM_MILKING_FLOW_LOW_LIMIT"));
        mpcConverters.put(Converters.FAILSAFE_MAX_MILKING_TIME_CONVERTER,
                new SecondsToMilliSecondsConverter("forceRetractCowAfter",
                        "THOR_PARAM_MILKING_MAX_MILKING_TIME"));
        // This entry uses the reversing boolean converter, pairing the block-reattach identifier
        // with the name useReattachClusterForAllCows.
        mpcConverters.put(Converters.MILKING_BLOCK_REATTACH_FOR_MILKED_ANIMALS_CONVERTER,
                new BooleanReverseConverter("useReattachClusterForAllCows",
                        "THOR_PARAM_MILKING_BLOCK_REATTACH_FOR_MILKED_ANIMALS"));
        mpcConverters.put(Converters.MILKING_MODE_CONVERTER,
                new MilkingModeConverter());
        mpcConverters.put(Converters.START_MILK_BEFORE_VERIFIED_ID_CONVERTER,
                new BooleanConverter("startMilkBeforeVerifiedId",
                        "THOR_PARAM_SYSTEM_ALLOW_MILKING_WITH_UNVERIFIED_ID"));
        mpcConverters.put(Converters.HIGH_VACUUM_DELAY_CONVERTER,
                new SecondsToMilliSecondsConverter("highVacuumDelay",
                        "THOR_PARAM_MILKING_FLOW_HIGH_DELAY"));
        mpcConverters.put(Converters.PULSATION_RATE_RATIO_CONVERTER,
                new PulsationRateRatioConverter());
    }

    /**
     * Get a list of converters for the specified product and version.
     *
     * @param productCode The product code.
     * @param version The SW version.
     * @return A list of converters.
     */
    public static final List<IParameterConverter> getConverters(String productCode,
                                                                Integer version) {

        // Copying the defaults into a fresh map keeps the layering below from changing
        // defaultConverters. Each later putAll replaces entries that have the same Converters key,
        // so version overrides win over product overrides, and product overrides win over
        // defaults.
        Map<Converters, IParameterConverter> converters = new HashMap<>(defaultConverters);

        // Product override
        Map<Converters, IParameterConverter> currentProductOverrides =
                productOverrides.get(productCode);
        // A product code with no entry yields null here, and the defaults stay unchanged.
        if (currentProductOverrides != null) {
            converters.putAll(currentProductOverrides);
        }

        // Version override
        if (productVersionOverrides.containsKey(productCode)) {
            NavigableMap<Integer, Map<Converters, IParameterConverter>> orMap =
                    productVersionOverrides.get(productCode);
            // floorKey picks the greatest start version not above the requested one. With tables
            // at 10 and 20, version 15 selects 10, and version 25 selects only 20, because tables
            // are not accumulated. Version 5 returns null, so no version table applies. A null
            // version makes a naturally ordered TreeMap throw NullPointerException, but only for
            // products that have version overrides.
            Integer key = orMap.floorKey(version);
            if (key != null) {
                converters.putAll(orMap.get(key));
            }
        }

        // Values come out in HashMap iteration order, so the order of the list is not tied to
        // product or version.
        List<IParameterConverter> converterList = new LinkedList<>(converters.values());
        // Stripping nulls lets an override map suppress a default converter: putting null under a
        // key replaces the default entry, and that key then adds nothing to the list.
        converterList.removeAll(Collections.singleton(null));
        return converterList;
    }

    // Replaces the default, product and product + version converter maps
    protected static void testParameterOverride(
            Map<Converters, IParameterConverter> converters,
            Map<String, Map<Converters, IParameterConverter>> productConverters,
            Map<String, NavigableMap<Integer, Map<Converters, IParameterConverter>>> productVersionConverters) {

        // The tables are final references, so they are emptied and refilled in place rather than
        // reassigned. Each table is replaced wholly, not merged, so the MPC table from the static
        // block is gone unless productConverters supplies it again. putAll keeps the caller's
        // inner maps by reference, so later changes to those maps show up in getConverters.
        defaultConverters.clear();
        defaultConverters.putAll(converters);

        productOverrides.clear();
        productOverrides.putAll(productConverters);

        productVersionOverrides.clear();
        productVersionOverrides.putAll(productVersionConverters);
    }
}
