/*
 * Collects setting keys as string constants, sorted under banner comments into sections for
 * milking, alarms, reminders, controllers, the switch module, key functions and automatic
 * switches. Each value spells its field name exactly, so code can name a setting through a
 * compiler-checked identifier rather than a bare literal. The class holds no state and has no
 * methods.
 */
package com.bralador.thor.parameters;

/**
 * Every member is a public static final String set from a literal, which makes it a compile-time
 * constant: the compiler copies the value into each class that uses it, so a changed value reaches
 * those classes only once they are recompiled.
 */
public class UserParameters
{

	/*******************************************************************************************************************************************************/
	// Local Settings, Milking Parameters
	public static final String mpcType = "mpcType";
	/**
	 * Being compile-time constants, these strings can also serve as case labels in a switch on a
	 * setting name.
	 */
	public static final String milkPlaceForParlourStateChange = "milkPlaceForParlourStateChange";
	public static final String reattachPreMilkTime = "reattachPreMilkTime";
	public static final String useReattachClusterForAllCows = "useReattachClusterForAllCows";
	public static final String useReattachPreMilkTime = "useReattachPreMilkTime";
	/**
	 * The High and Low rate and ratio keys are four separate strings; nothing here ties a rate to
	 * its ratio or one variant to the other.
	 */
	public static final String pulsationRateHigh = "pulsationRateHigh";
	public static final String pulsationRatioHigh = "pulsationRatioHigh";
	public static final String pulsationRateLow = "pulsationRateLow";
	public static final String pulsationRatioLow = "pulsationRatioLow";
	public static final String pulsationDuringTakeoff = "pulsationDuringTakeoff";
	public static final String takeoffLimit = "takeoffLimit";
	public static final String autoTakeoff = "autoTakeoff";
	/**
	 * takeOffDelay and takeOffType keep a capital O where takeoffLimit and autoTakeoff do not;
	 * each string copies its field's casing, so an exact match such as String.equals needs that
	 * same case.
	 */
	public static final String takeOffDelay = "takeOffDelay";
	public static final String takeOffType = "takeOffType";
	public static final String maxPreMilkingTime = "maxPreMilkingTime";
	public static final String milkSweep = "milkSweep";
	public static final String sheepAndGoat = "sheepAndGoat";
	public static final String showAverageConductivityAtTakeoff = "showAverageConductivityAtTakeoff";
	public static final String useParlourStateChange = "useParlourStateChange";
	public static final String autoForcedVacuumDelay = "autoForcedVacuumDelay";
	public static final String forcedVacuumTime = "forcedVacuumTime";
	public static final String forceRetractCowAfter = "forceRetractCowAfter";
	public static final String kickoffSensitivity = "kickoffSensitivity";
	public static final String lowFlowLimit = "lowFlowLimit";
	public static final String monitorFlow = "monitorFlow";
	public static final String showMilkAlarmBlood = "showMilkAlarmBlood";
	public static final String showMilkAlarmKickoff = "showMilkAlarmKickoff";
	public static final String showMilkAlarmConductivity = "showMilkAlarmConductivity";
	public static final String bloodAlarmLevel = "bloodAlarmLevel";
	public static final String flowControlledVacuumEntryFlow = "flowControlledVacuumEntryFlow";
	public static final String flowControlledVacuumExitFlow = "flowControlledVacuumExitFlow";
	public static final String flowControlledVacuumMaximumTime = "flowControlledVacuumMaximumTime";
	public static final String flowControlledVacuumMinimumTime = "flowControlledVacuumMinimumTime";
	public static final String highVacuumDelay = "highVacuumDelay";
	public static final String useOverrideForDumpOrDoNotMilk = "useOverrideForDumpOrDoNotMilk";
	/**
	 * These use FlowControlVacuum, while the keys above use flowControlledVacuum; the strings
	 * differ, so one spelling never matches the other.
	 */
	public static final String pulsationRateWithFlowControlVacuum = "pulsationRateWithFlowControlVacuum";
	public static final String pulsationRatioWithFlowControlVacuum = "pulsationRatioWithFlowControlVacuum";
	public static final String startMilkingBySideSwitch = "startMilkingBySideSwitch";
	public static final String mpcDisplayMode = "mpcDisplayMode";
	public static final String vacuumFlowLevel = "vacuumFlowLevel";
	public static final String vacuumDelay = "vacuumDelay";
	public static final String powerOffRecovery = "powerOffRecovery";
	public static final String takeoffDelayOperation = "takeoffDelayOperation";
	/**
	 * The three button keys differ only in their position word: Left, Middle or Right.
	 */
	public static final String topLeftButtonFunction = "topLeftButtonFunction";
	public static final String topMiddleButtonFunction = "topMiddleButtonFunction";
	public static final String topRightButtonFunction = "topRightButtonFunction";

	/*******************************************************************************************************************************************************/
	// Local Settings, Milking Alarm Parameters
	public static final String stripLimit = "stripLimit";
	/**
	 * stripTime numbering runs 1 to 3, while flowTimeInterval below runs 0 to 4; code that builds
	 * these names from a counter must start at the matching number.
	 */
	public static final String stripTime1 = "stripTime1";
	public static final String stripTime2 = "stripTime2";
	public static final String stripTime3 = "stripTime3";
	public static final String blockAlarmLevel = "blockAlarmLevel";
	public static final String slipAlarmLevel = "slipAlarmLevel";
	public static final String showBlockAndSlipAlarm = "showBlockAndSlipAlarm";
	/**
	 * showBloodAlarm and showConductivityAlarm are different strings from showMilkAlarmBlood and
	 * showMilkAlarmConductivity in the milking section, so they are separate keys.
	 */
	public static final String showBloodAlarm = "showBloodAlarm";
	public static final String showConductivityAlarm = "showConductivityAlarm";

	/*******************************************************************************************************************************************************/
	// Local Settings, Milking Reminder Parameters

	public static final String showBloodReminder = "showBloodReminder";
	/**
	 * These reminder keys share the show prefix of the alarm switches but are distinct strings.
	 */
	public static final String showConductivityReminder = "showConductivityReminder";
	public static final String lowYieldAlarmDisplay = "lowYieldAlarmDisplay";
	/*******************************************************************************************************************************************************/
	// GIGA Parameters
	public static final String comfortStart = "comfortStart";
	public static final String comfortBlockTime = "comfortBlockTime";
	public static final String milkMeterType = "milkMeterType";
	public static final String flowSampleRate = "flowSampleRate";
	public static final String duovac = "duovac";
	public static final String regulatorBlock = "regulatorBlock";
	public static final String cleaningTimeout = "cleaningTimeout";

	/*******************************************************************************************************************************************************/
	// Switch Module
	public static final String flowTimeInterval0 = "flowTimeInterval0";
	/**
	 * Appending an index 0 to 4 to flowTimeInterval reproduces each of these five values, for
	 * example index 2 gives flowTimeInterval2.
	 */
	public static final String flowTimeInterval1 = "flowTimeInterval1";
	public static final String flowTimeInterval2 = "flowTimeInterval2";
	public static final String flowTimeInterval3 = "flowTimeInterval3";
	public static final String flowTimeInterval4 = "flowTimeInterval4";
	/**
	 * Keys exist for levels 2 and 3 only; a name built for any other level matches no constant
	 * here.
	 */
	public static final String useFlowControlVacuumLevel2 = "useFlowControlVacuumLevel2";
	public static final String useFlowControlVacuumLevel3 = "useFlowControlVacuumLevel3";
	public static final String useButtonModuleButtons = "useButtonModuleButtons";
	/**
	 * parlorType is spelled parlor, while useParlourStateChange and milkPlaceForParlourStateChange
	 * use parlour; a search for related keys needs both spellings.
	 */
	public static final String parlorType = "parlorType";
	public static final String postMilkingTime = "postMilkingTime";
	/*******************************************************************************************************************************************************/
	/*******************************************************************************************************************************************************/
	// Turbo Heat Controller: MPC
	public static final String initialClusterPos = "initialClusterPos";
	/**
	 * batchSize and delayBetweenBatches each come in a Cluster and a RetentionBar variant, giving
	 * four distinct keys.
	 */
	public static final String batchSizeCluster = "batchSizeCluster";
	public static final String batchSizeRetentionBar = "batchSizeRetentionBar";
	public static final String delayBetweenBatchesCluster = "delayBetweenBatchesCluster";
	public static final String delayBetweenBatchesRetentionBar = "delayBetweenBatchesRetentionBar";
	public static final String maxClusterReleaseBlockTime = "maxClusterReleaseBlockTime";
	/*******************************************************************************************************************************************************/

	/****************************************************************************************************************************************************/
	// User Key Functions
	public static final String sweepDelay = "sweepDelay";
	/**
	 * sweepDelay and sweepDuration are separate keys from milkSweep in the milking section.
	 */
	public static final String sweepDuration = "sweepDuration";
	/****************************************************************************************************************************************************/

	/****************************************************************************************************************************************************/
	// Automatic Switch Settings

	public static final String autoHighVacuum = "autoHighVacuum";
	/**
	 * The banner comments carry no meaning at run time; moving a constant between sections changes
	 * only the reading order.
	 */
	public static final String autoTakeoffAtBloodAlarm = "autoTakeoffAtBloodAlarm";
	public static final String startMilkBeforeVerifiedId = "startMilkBeforeVerifiedId";

	/****************************************************************************************************************************************************/

}
