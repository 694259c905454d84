/*
 * Maps the numeric tag ids of the BML format to named constants and, for each tag, builds the list
 * of named value stores that make up its payload. A static HashMap, filled once from values() when
 * the class loads, serves fromInt, which turns a raw id into its constant and falls back to
 * UNKNOWN for any id with no constant. createStorageForTag then switches on the constant and
 * returns a new list of DataStoreBase objects in field order. The list is empty for tags whose
 * bracket comment is [], and a constant with no case, such as UNKNOWN, makes it throw
 * BmlException. A caller with a raw id therefore resolves it with fromInt first and asks for
 * storage second.
 */
package com.bralador.bml.generated;

import com.bralador.bml.BmlException;
import com.bralador.bml.datatypes.DataStoreBase;
import com.bralador.bml.datatypes.DataStoreBlob;
import com.bralador.bml.datatypes.DataStoreBool;
import com.bralador.bml.datatypes.DataStoreChar;
import com.bralador.bml.datatypes.DataStoreInt16;
import com.bralador.bml.datatypes.DataStoreInt8;
import com.bralador.bml.datatypes.DataStoreString;
import com.bralador.bml.datatypes.DataStoreSysTime;
import com.bralador.bml.datatypes.DataStoreUint16;
import com.bralador.bml.datatypes.DataStoreUint32;
import com.bralador.bml.datatypes.DataStoreUint8;
import com.bralador.bml.datatypes.DataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declaration order sets ordinal() and the order of values(), but nothing in this class looks a
 * tag up by position: fromInt goes through the id map and createStorageForTag switches on the
 * constant itself. Ids are not contiguous, so values()[n] is not the tag with id n; for example
 * the constant declared first after id 77 carries 79, not 78.
 */
public enum BmlTag {

	/**
	 * Each constant passes its numeric id to the constructor. The trailing bracket lists the
	 * payload fields as type:name, or type:name:count for a fixed run. An empty bracket [] means
	 * the tag carries no fields of its own, and its case in createStorageForTag adds nothing, so
	 * the returned list is empty.
	 */
	BML_ANIMAL_PLACE_TABLE_DATABASE(0), // []
	/**
	 * A single-field tag gives a list of size one. Here index 0 is the uint16 versionNumber.
	 */
	BML_VERSION(1), // [uint16: versionNumber]

	/**
	 * Fields are listed left to right in the same order in which the matching case adds its
	 * stores. This tag therefore yields three entries: index 0 animalNumber (uint32), 1 placeId
	 * (uint16) and 2 timestamp (sysTime).
	 */
	BML_ANIMAL_PLACE_TABLE_ENTRY(2), // [uint32:animalNumber, uint16:placeId, sysTime:timestamp]
	BML_ANIMAL_DATA(3), // []
	BML_ANIMAL_NO(4), // [uint32:animalNumber]
	/**
	 * The trailing :6 is a count, not a seventh field. The case below passes 6 as the second
	 * argument of DataStoreUint8, so the whole run is a single list entry named transponderId.
	 */
	BML_TRANSPONDER_ID(5), // [uint8:transponderId:6]
	BML_GROUP_NO(6), // [uint32:groupNumber]
	BML_EXPECTED_YIELD(7), // [uint16:expectedYield]
	BML_REMIND_CODE1(8), // [uint8:remindCode1]
	BML_REMIND_CODE2(9), // [uint8:remindCode2]
	BML_REMIND_CODE3(10), // [uint8:remindCode3]
	BML_REMIND_CODE4(11), // [uint8:remindCode4]
	/**
	 * SEPARATE_ANIMAL and the three tags after it share the sysTime startDate/endDate pair.
	 * TREAT_ANIMAL, DONT_MILK and DUMP_MILK add a uint32 sessions count, so their lists have three
	 * entries against two here.
	 */
	BML_SEPARATE_ANIMAL(12), // [sysTime:startDate, sysTime:endDate]
	BML_TREAT_ANIMAL(13), // [sysTime:startDate, sysTime:endDate,
							// uint32:sessions]
	BML_DONT_MILK(14), // [sysTime:startDate, sysTime:endDate,
						// uint32:sessions]
	BML_DUMP_MILK(15), // [sysTime:startDate, sysTime:endDate,
						// uint32:sessions]
	BML_FEED_ALARM(16), // [uint8:sessionNumber]
	BML_SESSION_NO(17), // [uint8:milkingSessionNumber]
	/**
	 * START_DATE and END_DATE declare their dates as plain uint32, unlike the sysTime dates of the
	 * tags above. Their cases therefore build DataStoreUint32, not DataStoreSysTime, and swapping
	 * one kind for the other changes the type of value the store holds.
	 */
	BML_START_DATE(18), // [uint32:startDate]
	BML_END_DATE(19), // [uint32:endDate]
	BML_PLACE(20), // [uint16:placeId]
	BML_CLUSTER_RELEASE_TIME(21), // [sysTime:releaseTime]
	BML_REPORT(22), // [uint16:totalYield]
	BML_DURATION(23), // [uint16:duration]
	BML_FLOW(24), // []
	BML_AVERAGE_FLOW(25), // [uint16:gramsPerMinute]
	BML_PEAK_FLOW(26), // [uint16:gramsPerMinute]
	BML_ATTACHES(27), // [uint8:attaches]
	BML_ATTACH_INFO(28), // [uint8:attachNumber]
	BML_MILKING_END_REASON(29), // [uint8:milkingEndReason]
	/**
	 * BML_EVENT pairs the uint16 id with a sysTime. BML_EVENT_2 further down keeps the id alone,
	 * so the two tags give lists of size two and one.
	 */
	BML_EVENT(30), // [uint16:eventId, sysTime:time]
	BML_FLOW_ENTRY(31), // [uint16:gramsPerMinute, sysTime:sysTime]
	BML_MILKING_REPORT(32), // []
	BML_MILK_METER(33), // [uint8:icarApproved]
	BML_LOW_YIELD_ALARM_LEVEL(34), // [uint8:alarmLevel]
	BML_MILKING_PARAMETERS(35), // []
	BML_MILKING_MODE(36), // [uint8:milkingMode]
	/**
	 * Bracket comments that span several lines still describe one list: this tag yields three
	 * uint8 entries in the order written.
	 */
	BML_DUOVAC_PARAMS(37), // [uint8:forcedVacTime,
							// uint8:autoForcedVacDelay,
							// uint8:useAutoForcedVac]
	BML_PULSATION_PARAMS(38), // [uint8:pulsationRate, uint8:pulsationRatio]
	BML_MILKING_TIMERS(39), // [uint8:preMilkTime,
							// uint8:postMilkTime]
	BML_MAX_MILKING_TIME(40), // [uint16:maxMilkingTime]
	BML_LINER_PARAMETERS(41), // [uint8:vacOnDelay,
								// uint8:takeOffDelay,
								// uint8:useSweep,
								// uint8:sweepDelay,
								// uint8:sweepDuration]
	BML_FLOW_PARAMETERS(42), // [uint16:lowFlowLimit,
								// uint16:takeOffLimit]
	BML_MILKING_SYSTEM_PARAMETERS(43), // [uint8:idModeMilkOnlyVerified, uint8:promptMilkerID]
	/**
	 * From here on, single-field parameter tags each give a one-entry list. The store's type is
	 * the one named in the bracket, for example uint8 for flags and uint16 for flow limits.
	 */
	BML_OVERRIDE_ALLOWED(44), // [uint8:overrideAllowed]
	BML_TAKE_OFF_LOW(45), // [uint16:takeOffFlow]
	BML_ATTENTION_FLAG(46), // [uint8:attentionFlag]
	BML_VACUUM_MOTOR_PARAMETERS(47), // [uint8:vacMotorMode]
	BML_MILK_SESSIONS(48), // [uint32:milkingSessions]
	BML_COND_THRESHOLD(49), // [uint32:level]
	BML_BLOOD_THRESHOLD(50), // [uint32:level]
	BML_MILKER_ID_TABLE(51), // []

	BML_MILKER_ID(52), // [uint32:idCode]
	BML_SYSTEM_PARAMETERS(53), // []
	BML_PARLOUR_PARAMETERS(54), // []
	BML_LOG_LEVEL(55), // [uint8:logLevel]
	BML_NO_PARLOUR_CONFIG(56), // [uint8:noOfParlours]
	BML_LSS_NETWORK_INFO(57), // []
	BML_LSS_NODE_LIST(58), // []
	/**
	 * This entry mixes widths: one uint8 nodeId followed by four uint32 values, so its case adds
	 * five stores. The later BML_MNMI_CAN_NODE adds a uint8 status after nodeId, which gives it
	 * six.
	 */
	BML_LSS_NODE_LIST_ENTRY(59), // [uint8:nodeId, uint32:vendorId,
									// uint32:productCode,
									// uint32:revisionNr,
									// uint32:serialNr]
	BML_LSS_VENDOR_PRODUCT_LIST(60), // []
	BML_LSS_VENDOR_PRODUCT_LIST_ENTRY(61), // [uint32:vendorId,
											// uint32:productCode]
	BML_NO_SESSIONS(62), // [uint8:noOfSessions]
	BML_NO_MILKING_POINTS(63), // [uint8:noOfMilkingPoints]
	/**
	 * Four uint8 vacuum levels, added in the order milk low, milk high, pulse low, pulse high, so
	 * index 2 is pulseVacLowVac.
	 */
	BML_MILK_VAC_REGULATION_PARAMETERS(64), // [uint8:milkVacLowVac,
											// uint8:milkVacHighVac,
											// uint8:pulseVacLowVac,
											// uint8:pulseVacHighVac]
	BML_ANIMALS(65), // []
	BML_FEED(66), // [uint8:feedNumber, uint32:ration]

	BML_STEP_UP_DOWN(67), // [sysTime:startDate, sysTime:endDate,
							// uint32:endration]
	BML_MILK_REPORT_SUMMARY(68), // [sysTime:startTime,
									// uint16:totalYield,
									// uint32:totalDuration,
									// uint16:milkingPointInstance,
									// uint8:milkingSession,
									// uint8:numberOfAttaches]
	BML_BLOOD_DETECTION_SUMMARY(69), // [uint8:peakValue,
										// uint8:average]
	BML_BLOOD_DETECTION_PLOT_POINT(70), // [uint8:bloodValue, sysTime:time]
	BML_CONDUCTIVITY_SUMMARY(71), // [uint16:averageConductivity,
									// uint16:peakConductivity]
	BML_CONDUCTIVITY_PLOT_POINT(72), // [uint16:conductivity, sysTime:time]
	BML_MILK_REPORT_RECORD(73), // []
	BML_ATTACH_RECORD(74), // []
	BML_ATTACH_SUMMARY(75), // [uint8:attachNumber, uint16:attachYield, uint16:flowRateAtTakeoff,
							// sysTime:attachStartTime, sysTime:attachEndTime, sysTime:highFlowStart, sysTime:highFlowEnd]
	BML_FEEDING_REPORT(76), // [uint8:sessionNo, uint8:status,
							// uint8:travelMapNo]
	BML_FEED_RECORD(77), // [uint32:animalNo, uint8:feedNo,
							// uint32:consumed, sysTime:dateTime]

	BML_DISPENSER_DATA(79), // [uint8:dispenserNumber, uint16:feedNo,
							// uint32:totalDispensed]
	BML_FEEDING_SUMMARY(80), // [sysTime:startTime, sysTime:arriveTime,
								// uint8:autoStart, uint8:baseRation, uint16:animalsFed, uint16:animalsWithTransponder,
								// uint32:totalDispensed, uint32:actualDriveTimeSeconds, uint32:dispenseDurationSeconds,
								// uint16:teaserFeedNo]
	BML_EVENT_MISSING_ID(81), // [uint32:animalNumber, uint16:placeID]
	/**
	 * MISSING_ID, DOUBLE_IDENTIFIED and UNKNOWN_TRANSPONDER all carry the same two fields, uint32
	 * animalNumber then uint16 placeID. Only the tag id tells them apart.
	 */
	BML_EVENT_DOUBLE_IDENTIFIED(82), // [uint32:animalNumber, uint16:placeID]
	BML_EVENT_UNKNOWN_TRANSPONDER(83), // [uint32:animalNumber, uint16:placeID]
	BML_ALARM(84), // [sysTime:time, uint16:code]
	BML_PLACE_NUMBER(85), // [uint16:placeNumber]
	BML_PLACE_ID(86), // [uint16:placeID]
	BML_SEVERITY(87), // [uint8:severity]
	BML_START_OF_WAGON_BACKUP_TAG(88), // []

	BML_WAGON_HEADER_TAG(89), // []

	/**
	 * A string field takes only a name; DataStoreString is built without a length. The char fields
	 * further down, in contrast, pass a fixed count.
	 */
	BML_VERSION_NUMBER_TAG(90), // [string:version]

	BML_ARRANGE_TABLE_TAG(91), // []

	BML_COW_TABLE_TAG(92), // []

	BML_DAILY_RATION_TAG(93), // [uint16:ration]

	BML_CONSUMED_TODAY_TAG(94), // [uint16:consumed]

	BML_CONSUMED_YESTERDAY_TAG(95), // [uint16:consumed]

	BML_CONSUMED_TOTAL_TAG(96), // [uint32:consumed]

	BML_TARGET_RATION_TAG(97), // [uint16:targetRation]

	BML_TARGET_DAYS_TAG(98), // [uint8:targetDays]

	BML_STEPUP_DELAY_TAG(99), // [uint8:stepupDelay]

	BML_FEED_TABLE_TAG(100), // []

	BML_FEED_NUMBER_TAG(101), // [uint8:feedId]

	BML_RATION_LIMIT_TAG(102), // [uint16:rationLimit]

	BML_FEED_NAME_TAG(103), // [string:name]

	BML_DRY_MATTER_TAG(104), // [uint8:dryMatter]

	BML_STEP_POSITIVE_TAG(105), // [uint16:step]

	BML_STEP_NEGATIVE_TAG(106), // [uint16:step]

	BML_BASE_RATION_TAG(107), // [uint16:grams]

	BML_PERCENT_TABLE_TAG(108), // []

	BML_PROFILE_NUMBER_TAG(109), // [uint8:profileNumber]

	BML_PERCENT_TAG(110), // [uint8:sessionNumber, uint8:percentage]

	BML_GROUP_TABLE_TAG(111), // []

	BML_GROUP_NAME_TAG(112), // [string:name]

	BML_NO_OF_ANIMALS_TAG(113), // [uint8:animalCount]

	BML_FEED_ENABLE_TAG(114), // [uint8:enabled]

	/**
	 * int8 marks a signed byte, built with DataStoreInt8, so percent can hold a negative ration
	 * change where the uint8 fields around it cannot.
	 */
	BML_CHANGED_RATION_TAG(115), // [int8:percent]

	BML_CHANGE_DATE_TAG(116), // [sysTime:date]

	BML_CALIBRATION_DATE_TAG(117), // [sysTime:date]

	BML_MANUAL_MOTOR_TABLE_TAG(118), // []

	BML_MOTOR_NUMBER_TAG(119), // [uint8:motorNumber]

	BML_RAIL_TABLE_TAG(120), // []

	BML_RAIL_NUMBER_TAG(121), // [uint8:railNumber]

	BML_STORAGE_TABLE_TAG(122), // []

	BML_STORAGE_NUMBER_TAG(123), // [uint8:storageNumber]

	BML_STORAGE_NAME_TAG(124), // [string:name]

	BML_STORAGE_CONTENT_TAG(125), // [uint32:content]

	BML_STORAGE_CAPACITY_TAG(126), // [uint32:capacity]

	BML_STORAGE_ALARM_LEVEL_TAG(127), // [uint32:alarmLevel]

	BML_STORAGE_LOW_LEVEL_TAG(128), // [uint8:alarm]

	BML_STORAGE_CHECK_ALARM_TAG(129), // [uint8:checked]

	BML_TRAVELMAP_TABLE_TAG(130), // []

	BML_TRAVELMAP_NUMBER_TAG(131), // [uint8:travelmapId]

	BML_PLACE_NUMBER_TAG(132), // [uint16:placeNumber]

	BML_PLACE_TYPE_TAG(133), // [uint8:placeType]

	BML_DISPENSE_SIDE_TAG(134), // [uint8:sideRight]

	BML_START_DIRECTION_TAG(135), // [uint8:directionBackward]

	BML_PAUSE_TIME_TAG(136), // [uint16:seconds]

	BML_NEW_DRIVE_SPEED_TAG(137), // [uint8:percent]

	BML_DISPENSER_TABLE_TAG(138), // []

	BML_DISPENSER_NUMBER_TAG(139), // [uint8:dispenser]

	BML_DISPENSER_TYPE_TAG(140), // [uint8:type]

	BML_DISPENSER_ACTIVE_TAG(141), // [uint8:enabled]

	BML_DISPENSER_EXIST_TAG(142), // [uint8:exists]

	BML_DISPENSER_LATEST_DIR_TAG(143), // [uint8:latestDirection]

	BML_DISPENSER_CURRENT_LIMIT_TAG(144), // [uint8:tenthsOfAmp]

	BML_DISPENSED_TODAY_TAG(145), // [uint32:grams]

	BML_DISPENSED_YESTERDAY_TAG(146), // [uint32:grams]

	BML_DISPENSED_TOTAL_TAG(147), // [uint32:grams]

	BML_DISPENSER_MAX_TIME_TAG(148), // [uint16:seconds]

	BML_DISPENSER_AVR_CURR_TAG(149), // [uint8:tenthsOfAmp]

	BML_DISPENSER_CALIB_TIME_TAG(150), // [uint8:seconds]

	BML_DISPENSER_CALIB_WEIGHT_LEFT_TAG(151), // [uint16:grams]

	BML_DISPENSER_AFTERRUN_LEFT_TAG(152), // [uint8:grams]

	BML_DISPENSER_REVERSE_COMP_LEFT_TAG(153), // [uint8:tenthsOfSecond]

	BML_DISPENSER_CALIB_WEIGHT_RIGHT_TAG(154), // [uint16:grams]

	BML_DISPENSER_AFTERRUN_RIGHT_TAG(155), // [uint8:grams]

	BML_DISPENSER_REVERSE_COMP_RIGHT_TAG(156), // [uint8:tenthsOfSecond]

	BML_DISPENSER_AFTER_RUN_TAG(157), // [uint16:grams]

	BML_DISPENSER_MAX_AFTER_RUN_TAG(158), // [uint16:grams]

	BML_DISPENSER_MIN_SPEED_TAG(159), // [uint8:percent]

	BML_FEEDING_SESSION_TABLE_TAG(160), // []

	BML_FEEDING_SESSION_NUMBER_TAG(161), // [uint8:sessionNumber]

	BML_PROG_HOUR_TAG(162), // [uint8:hour]

	BML_PROG_MINUTE_TAG(163), // [uint8:minute]

	BML_STARTED_TODAY_HOUR_TAG(164), // [uint8:hour]

	BML_STARTED_TODAY_MINUTE_TAG(165), // [uint8:minute]

	BML_RETURNED_TODAY_HOUR_TAG(166), // [uint8:hour]

	BML_RETURNED_TODAY_MINUTE_TAG(167), // [uint8:minute]

	BML_STARTED_YESTERDAY_HOUR_TAG(168), // [uint8:hour]

	BML_STARTED_YESTERDAY_MINUTE_TAG(169), // [uint8:minute]

	BML_RETURNED_YESTERDAY_HOUR_TAG(170), // [uint8:hour]

	BML_RETURNED_YESTERDAY_MINUTE_TAG(171), // [uint8:minute]

	BML_TOTAL_DISPENSED_TAG(172), // [uint32:grams]

	BML_TRANSPONDER_FLAG_TAG(173), // [uint8:useTransponder]

	BML_AUTOSTART_FLAG_TAG(174), // [uint8:autoStart]

	BML_BASERATION_FLAG_TAG(175), // [uint8:useBaseRation]

	BML_STARTED_TODAY_FLAG_TAG(176), // [uint8:sessionStarted]

	BML_RETURNED_TODAY_FLAG_TAG(177), // [uint8:sessionReturned]

	BML_REMOTE_ALARM_FLAG_TAG(178), // [uint8:remoteAlarm]

	BML_GENERAL_TABLE_TAG(179), // []

	BML_WAGON_TYPE_TAG(180), // [uint8:type]

	BML_LANGUAGE_CODE_TAG(181), // [uint8:language]

	BML_SESSIONS_PER_DAY(182), // [uint8:sessionsPerDay]

	BML_CURRENT_SESSION_TAG(183), // [uint8:currentSession]

	BML_AUTO_START_WAIT_TIME_TAG(184), // [uint8:minutes]

	BML_CONTRAST_LEVEL_TAG(185), // [uint8:level]

	BML_PASS_WORD_TAG(186), // [uint16:password]

	BML_FARM_TYPE_TAG(187), // [uint8:farmType]

	BML_WEIGHT_UNIT_TAG(188), // [uint8:unitLb]

	BML_DATE_FORMAT_TAG(189), // [uint8:dateFormat]

	BML_CLOCK_FORMAT_TAG(190), // [uint8:clockFormat]

	BML_MAX_DRIVE_TIME_TAG(191), // [uint8:seconds]

	BML_DRIVE_MOTOR_MIN_SPEED_TAG(192), // [uint8:percent]

	BML_TRAVELLING_SPEED_TAG(193), // [uint8:cmPerSecond]

	BML_DRIVE_CURRENT_LIMIT_TAG(194), // [uint8:tenthsOfAmp]

	BML_FEED_TEASER_NO_TAG(195), // [uint16:feedId]

	BML_TEASER_WEIGHT_TAG(196), // [uint16:grams]

	BML_MAX_WAITING_ID_TAG(197), // [uint8:seconds]

	BML_CONVEYER_TIME_TAG(198), // [uint8:seconds]

	BML_CONVEYER_TIME_TEASER_TAG(199), // [uint8:seconds]

	BML_CONVEYER_CURRENT_LIMIT_TAG(200), // [uint8:tenthsOfAmp]

	BML_CALIBRATION_WEIGHT_OLD_TAG(201), // [uint16:grams]

	BML_CALIBRATION_VALUE_TAG(202), // [uint16:calibrationValue]

	BML_PERCENT_PROFILE_TAG(203), // [uint8:percentProfile]

	BML_TOTAL_TRAVEL_SECONDS_TAG(204), // [uint32:seconds]

	BML_WAGON_NAME_TAG(205), // [string:name]

	BML_FARM_NAME_TAG(206), // [string:name]

	BML_LATEST_START_TIME_DAY_TAG(207), // [uint8:day]

	BML_LATEST_START_TIME_HOUR_TAG(208), // [uint8:hour]

	BML_LATEST_START_TIME_MINUTE_TAG(209), // [uint8:minute]

	BML_COW_FENDER_TAG(210), // [uint8:mode]

	BML_STRING_ENABLE_TAG(211), // [uint8:show]

	BML_GROUP_FEED_ENABLE_TAG(212), // [uint8:show]

	BML_BASE_RATION_ENABLE_TAG(213), // [uint8:show]

	BML_TRANSPONDER_ENABLE_TAG(214), // [uint8:show]

	BML_FEED_PARAMETER(215), // [uint8:feedNo]
	/**
	 * char:name:20 gives the count 20 to DataStoreChar. The name is a fixed run of characters,
	 * unlike the string fields of the feed, group and storage names above.
	 */
	BML_NAME(216), // [char:name:20]
	BML_DRYMATTER(217), // [uint8:percentage]

	BML_STORAGE(218), // [uint8:storageNo, uint8:feedNumber]
	BML_SENSOR_NUMBER_TAG(219), // [uint8:number]
	BML_OUTPORT_ENABLE_TAG(220), // [uint8:enabled]
	BML_OUTPORT_DIRECTION_TAG(221), // [uint8:directionRight]
	BML_PHYSICALTOPOLOGY(222), // []
	BML_CAN_NODE(223), // [uint8:nodeId]
	/**
	 * This Bluetooth address has a count of 6. BML_MNMI_BT_ADDRESS and BML_DEVICE_PATH_BT_NODE use
	 * 12, and BML_BT_ADDRESS uses 16. Each case passes exactly the count written in its own
	 * bracket.
	 */
	BML_BT_Node(224), // [char:blueToothAddress:6]
	BML_DEVICE_INFO(225), // [string:deviceName]
	/**
	 * Colons separate these fields instead of commas, but the case still adds three stores: the
	 * string productId, the string productionCode and the uint16 hardwareVersion.
	 */
	BML_HARDWARE_INFORMATION(226), // [string:productId : string:productionCode : uint16:hardwareVersion]
	BML_SOFTWARE_INFORMATION(227), // [string:productId : uint32:softwareVersion]
	BML_BOOT_SOFTWARE_INFORMATION(228), // [string:productId : uint32:softwareVersion]
	BML_GROUP_NUMBER_TAG(229), // [uint8:groupNumber]
	BML_BACKUP_DATE_TAG(230), // [sysTime:date]
	BML_CHANGE_DIRECTION_TAG(231), // [uint8:changeDirection]
	BML_STRING_TIME_TAG(232), // [uint16:seconds]

	BML_PLACE_GROUP_TAG(233), // [uint8:groupnumber]

	BML_TIME_DELTA(234), // [uint32:deltaSeconds, uint8:factor]

	BML_GROUP_FEED_RECORD(235), // [uint32:groupNo, uint8:feedNo,		uint32:consumed, sysTime:dateTime]

	BML_REG_BLOCK_MODE(236), // [uint8:alwaysOn]

	BML_CONSUMED_TODAY_GROUP_TAG(237), // [uint32:grams]

	BML_CONSUMED_YESTERDAY_GROUP_TAG(238), // [uint32:grams]

	BML_CALIBRATION_VALUE_TAG_0(239), // [uint16:calibrationValue]

	BML_CALIBRATION_VALUE_TAG_1(240), // [uint16:calibrationValue]

	BML_MEASURED_STRING_TIME_TAG(241), // [uint16:seconds]

	BML_CALIBRATION_WEIGHT_TAG(242), // [uint32:grams]
	BML_DELETED_ANIMALS(243), // [uint8:deleteAll]
	BML_COW_PROPERTIES(244), // [uint16:expectedYield, uint16:lowLimitYield,
								// uint16:statusFlag, uint16:userMsgCode]
	BML_LAST_UPDATE_NO(245), // [uint32:updateNumber]
	BML_SYSTEM_TIME(246), // [uint32:time, uint16:offset, uint8:offsetDirection]
	BML_USE_SESSION_TIME_SLOT(247), // [uint8:flag]
	BML_SESSION_TIME_SLOT(248), // [uint8:sessionNo, uint8:startHour, uint8:endHour]
	BML_DEVICE_INFO_FILE(249), // []
	BML_DEVICE_INFO_ACTIVE_APPL(250), // [uint8:activeApplication]
	BML_DEVICE_INFO_APPL_PARAMS(251), // [uint8:applicationNo]
	/**
	 * END_TAG and START_TAG are ordinary table entries with payloads of their own. The end marker
	 * carries one uint8 dummyByte, so its list always has one entry. The start marker carries a
	 * uint16 tagNumber.
	 */
	BML_END_TAG(252), // [uint8:dummyByte]
	BML_START_TAG(253), // [uint16:tagNumber]
	BML_DEVICE_INFO_APPL_NAME(254), // [uint32:applicationName]
	BML_DEVICE_INFO_APPL_VERSION(255), // [uint8:majorVersion, uint8:minorVersion,
										// uint8:patchNumber, uint16:buildNo]
	BML_DEVICE_INFO_APPL_TEXTNAME(256), // [char:textName:10]
	BML_DEVICE_INFO_START_ADR(257), // [uint32:startAddress]
	BML_DEVICE_INFO_APPL_LENGTH(258), // [uint32:applicationLength]
	BML_DEVICE_INFO_APPL_CHECKSUM(259), // [uint16:checksum]
	BML_DEVICE_INFO_OBD(260), // []
	BML_DEVICE_INFO_OBD_PART(261), // [uint16:obdPart]
	/**
	 * A blob field has no size in its bracket, and DataStoreBlob is built from the name alone.
	 */
	BML_DEVICE_INFO_OBD_ENTRY(262), // [blob:rawContentsOfEntry]
	BML_DEVICE_INFO_DEVICE_ID(263), // [uint8:deviceId]
	BML_DEVICE_INFO_DEVICE_TYPE(264), // [uint8:deviceType]
	BML_MILKREPORT_NUMBER(265), // [uint32:milkReportNumber, uint16:muInstance]
	BML_MILKING_HW_PARAMETERS(266), // []
	BML_MILKMETER_TYPE(267), // [uint8:milkMeterType]
	BML_REG_BLOCK_TYPE(268), // [uint8:regBlockType]
	BML_USE_FLOW_VACUUM_COMPENSATION(269), // [uint8:useFlowVacuumCompensation]
	BML_MILK_METER_CALIBRATION_FACTOR(270), // [uint16:milkMeterCalibrationFactor]
	BML_HIGH_FLOW_DELAY(271), // [uint16:highFlowDelay]
	BML_MILKING_UNIT_STANDALONE(272), // [uint8:standAlone]
	BML_DEVICE_INFO_DEVICE_NAME(273), // [string:deviceName]
	/**
	 * Id 274 is skipped before this tag, and id 282 is skipped before BML_SHOW_LBS, so fromInt
	 * returns UNKNOWN for both.
	 */
	BML_MNMI_READ_OD(275), // [uint8:dlibDeviceNumber, uint8:nodeId, uint16:index, uint8:subIndex, uint32:dataSize]
	/**
	 * The read response repeats the request's fields, inserts bool success as the second field and
	 * appends blob data last. It therefore gives seven entries against the request's five.
	 */
	BML_MNMI_READ_OD_RSP(276), // [uint8:dlibDeviceNumber, bool:success, uint8:nodeId, uint16:index, uint8:subIndex, uint32:dataSize, blob:data]
	BML_MNMI_WRITE_OD(277), // [uint8:dlibDeviceNumber, uint8:nodeId, uint16:index, uint8:subIndex, uint32:dataSize, blob:data]
	BML_MNMI_WRITE_OD_RSP(278), // [uint8:dlibDeviceNumber, bool:success, uint8:nodeId, uint16:index, uint8:subIndex]
	BML_MNMI_SET_SW_LOAD_DEVICES(279), // [uint8:dlibDeviceNumber]
	BML_MNMI_SW_LOAD_DEVICE(280), // [uint8:nodeId]
	BML_MNMI_SET_SW_LOAD_DEVICES_RSP(281), // [bool:trueIfSuccess, uint8:dlibDeviceNo]


	BML_SHOW_LBS(283), // [uint8:showLbs]

	BML_MNMI_ACTIVATE_CONFIGURATION(284), // []
	BML_MNMI_ACTIVATE_CONFIGURATION_RSP(285), // []
	/**
	 * Spaces inside the bracket do not change its meaning: type char, name blueToothAddress, count
	 * 12. The case passes 12 to DataStoreChar.
	 */
	BML_MNMI_BT_ADDRESS(286), // [char: blueToothAddress : 12]
	BML_MNMI_BT_CONNECT(287), // [uint8:dlibDeviceNumber, char:bluetoothAddress:12,bool:persistentConnect]
	BML_MNMI_BT_DEVICE(288), // [char:blueToothAddress:12, string:friendlyName]
	BML_MNMI_GET_BT_CONNECT_TABLE(289), // [uint8:dlibDeviceNumber]
	BML_MNMI_GET_BT_CONNECT_TABLE_RSP(290), // [bool:trueIfSuccess, uint8:dlibDeviceNo]
	BML_MNMI_GET_BT_INFO(291), // [uint8:dlibDeviceNumber]
	BML_MNMI_GET_BT_INFO_RSP(292), // [bool:trueIfSuccess, uint8:dlibDeviceNo, char:btAddress:12, string:btFriendlyName]
	BML_MNMI_GET_DEVICE_NAME(293), // []
	BML_MNMI_GET_DEVICE_NAME_RSP(294), // [bool:trueIfSuccess, string:deviceName]
	BML_MNMI_GET_DLIB_TABLE(295), // [uint8:dlibDeviceNumber]
	BML_MNMI_GET_DLIB_TABLE_RSP(296), // [bool:trueIfSuccess, uint8:dlibDeviceNo, uint16:tableSize, blob:tableData]
	BML_MNMI_GET_PRODUCT_INFO(297), // []
	BML_MNMI_GET_PRODUCT_INFO_RSP(298), // [bool:trueIfSuccess, uint8:dlibDeviceNo]
	BML_MNMI_INSTANCE(299), // [uint8:dlibDeviceNumber, uint16:instance]
	BML_MNMI_INSTRUCTIONS(300), // []
	BML_MNMI_MUG_BINDING_ENTRY(301), // [uint16:mugInstance, char:btAddress:12]
	BML_MNMI_SCAN_BT_DEVICES(302), // [uint8:dlibDeviceNumber]
	BML_MNMI_SCAN_BT_DEVICES_RSP(303), // [bool:trueIfSuccess, uint8:dlibDeviceNo]
	BML_MNMI_SET_BT_CONNECT_TABLE(304), // [uint8:dlibDeviceNumber]
	BML_MNMI_SET_BT_CONNECT_TABLE_RSP(305), // [bool:trueIfSuccess, uint8:dlibDeviceNo]
	BML_MNMI_SET_DEVICE_NAME(306), // [string:name]
	BML_MNMI_SET_DEVICE_NAME_RSP(307), // [bool:trueIfSuccess]
	BML_MNMI_SET_DLIB_TABLE(308), // [uint8:dlibDeviceNumber, uint16:tableSize, blob:tableData]
	BML_MNMI_SET_DLIB_TABLE_RSP(309), // [bool:trueIfSuccess, uint8:dlibDeviceNumber]
	BML_MNMI_SET_WPU_MUG_INFO(310), // []
	BML_MNMI_SET_WPU_MUG_INFO_RSP(311), // [bool:trueIfSuccess]
	BML_MNMI_GET_WPU_MUG_INFO(312), // []
	BML_MNMI_GET_WPU_MUG_INFO_RSP(313), // [bool:trueIfSuccess]
	BML_MNMI_RESPONSES(314), // []
	BML_BACKFLUSH_PARAMETERS(315), // [uint16:startDelay, uint16:milkSweepTime, uint16:milkRinseTime,
									// uint16:sanitizerDispensingTime, uint16:sanitizerDeliveryTime, uint16:pauseForContactTime,
									// uint16:rinseTime, uint16:sweepTime, uint16:drainTime, uint8:activeMode]
	BML_POST_DIP_PARAMETERS(316), // [uint32:startupTime, uint16:retractDelay, uint8:clawDropEnabled,
									// uint16:clawDropDelay, uint16:vacuumShutOffDelay, uint16:preBlowTime, uint16:sanitizerDelay,
									// uint16:sanitizerDispeningTime, uint16:sanitizerDeliveryTime, uint16:rinseDelay, uint16:rinseTime,
									// uint16:divertResetDelay, uint16:airBlowOutTime]
	BML_FILE_LENGTH_TAG(317), // [uint32:bytes]
	BML_CHECKSUM_TAG(318), // [uint16:crc16]

	BML_EVENT_WITH_DATA(319), // [uint16:eventId, uint32:data, sysTime:time]

	BML_SMART_ID_CONFIG(320), // [uint8:smartIdConfig]

	BML_BLOOD_REMOVAL_LEVEL(321), // [uint8:bloodRemovalLevel]

	BML_MNMI_GET_SW_LOAD_STATUS(322), // [uint8:dlibDeviceNumber]
	BML_MNMI_GET_SW_LOAD_STATUS_RSP(323), // [bool:trueIfSuccess, uint8:dlibDeviceNumber]
	BML_MNMI_SW_LOAD_STATUS(324), // [uint8:nodeId, uint8:errorCode]
	BML_MNMI_CONFIG_REQ(325), // []
	BML_MNMI_CONFIG_RSP(326), // [bool:trueIfOkToConfigure]
	BML_SAMPLED_SYS_VAC(327), // [uint16:hPa]

	BML_MNMI_SET_SERVICE_MODE(328), // [bool:trueIfServiceMode]
	BML_MNMI_SET_SERVICE_MODE_RSP(329), // []
	/**
	 * For these load cell, regulator and capability tags, the bracket says 'no defined name'.
	 * Their cases create the store under the literal name noDefinedName, so several unrelated tags
	 * share that field name.
	 */
	BML_LOAD_CELL_TARE_0_TAG(330), // [uint16:no defined name]

	BML_LOAD_CELL_TARE_1_TAG(331), // [uint16:no defined name]

	BML_LOAD_CELL_OFFSET_0_TAG(332), // [uint8:no defined name]

	BML_LOAD_CELL_OFFSET_1_TAG(333), // [uint8:no defined name]

	BML_MAX_CURRENT_BOTTOM_MAT_TAG(334), // [uint8:tenthsOfAmp]

	BML_AVG_CURRENT_BOTTOM_MAT_TAG(335), // [uint8:tenthsOfAmp]

	BML_MAX_CURRENT_ROLLERS_TAG(336), // [uint8:tenthsOfAmp]

	BML_AVG_CURRENT_ROLLERS_TAG(337), // [uint8:tenthsOfAmp]

	BML_STRING_COMPENSATION_TAG(338), // [uint16:value]

	BML_MIN_STRING_VALUE_TAG(339), // [uint16:value]

	BML_START_FLOW_TAG(340), // [uint16:gramsPerSecond]

	BML_FEEDING_ALARM_LEVEL_TAG(341), // [uint16:grams]

	BML_REG_PAR_TABLE_TAG(342), // []

	BML_REGULATOR_MODEL_TAG(343), // [uint8:no defined name]

	BML_REGULATOR_PARAM_TAG(344), // [uint32:no defined name]

	BML_DEVICE_INFO_CAPABILITES(345), // [uint32:no defined name]
	BML_DEVICE_INFO_BOOT_PRODUCT_CODE(346), // [uint32:productCode]
	BML_DEVICE_INFO_BOOT_PRODUCT_VERSION(347), // [uint32:productVersion]

	BML_QUERY(348), // []
	BML_SELECT_DATA(349), // [uint32:id, uint32:updateNo, uint32:mask]
	BML_ZONE(350), // [uint16:zoneId]
	BML_QUERY_RESP(351), // []
	BML_FEEDWAGON_CONFIG_DATA(352), // []
	BML_BASE_RATION_FEED_NO(353), // [uint16:feedId]
	BML_DISPENSER_RECORD(354), // [uint8:dispenserNo]
	BML_TRAVELMAP_ID_LIST(355), // []
	BML_TRAVELMAP_ID(356), // [uint16:travelmapId]
	BML_FEEDINGPROFILE_ID_LIST(357), // []
	BML_FEEDINGPROFILE_ID(358), // [uint16:feedingProfileId]
	BML_MILKING_UNIT_DEFAULT_ZONES(359), // []

	BML_MNMI_SET_LSS_PARAMETERS(360), // [uint8:dlibDeviceNumber, uint32:scanPeriod, uint16:identifyInterval, uint16:verifyInterval, uint16:retries,
										// uint32:processDelay, uint32:confirmTimeout]
	BML_MNMI_SET_LSS_PARAMETERS_RSP(361), // [uint8:success, uint8:dlibDeviceNumber]
	BML_MNMI_GET_CAN_NODES(362), // [uint8:dlibDeviceNumber]
	BML_MNMI_GET_CAN_NODES_RSP(363), // [uint8:success, uint8:dlibDeviceNumber]
	BML_MNMI_CAN_NODE(364), // [uint8:nodeId, uint8:status, uint32:vendorId, uint32:productCode, uint32:revisionNr, uint32:serialNr]
	BML_MNMI_SET_CAN_PRODUCTS(365), // [uint8:dlibDeviceNumber]
	BML_MNMI_CAN_PRODUCT(366), // [uint32:vendorId, uint32:productCode]
	BML_MNMI_SET_CAN_PRODUCTS_RSP(367), // [uint8:success, uint8:dlibDeviceNumber]
	BML_MNMI_DELETE_CAN_NODE(368), // [uint8:dlibDeviceNumber, uint32:vendorId, uint32:productCode, uint32:revisionNr, uint32:serialNr]
	BML_MNMI_DELETE_CAN_NODE_RSP(369), // [uint8:success, uint8:dlibDeviceNumber]
	BML_MNMI_DELETE_ALL_CAN_NODES(370), // [uint8:dlibDeviceNumber]
	BML_MNMI_DELETE_ALL_CAN_NODES_RSP(371), // [uint8:success, uint8:dlibDeviceNumber]

	BML_FW_TRAVELMAP(372), // [uint16:travelMapNumber]
	BML_FW_HOME_POS(373), // [uint16:markerNo, uint8:startDirection, uint8:dispenseSide]
	BML_FW_ANIMAL_POS(374), // [uint16:markerNo, uint16:areaId, uint8:dispenseSide,
							// uint8:changeDirection, uint8:useTransponder]
	BML_FW_STRING_START_POS(375), // [uint16:markerNo, uint16:zoneId, uint16:stringLength, uint8:dispenseSide, uint8:changeDirection]
	BML_FW_STRING_STOP_POS(376), // [uint16:markerNo, uint8:changeDirection]
	BML_FW_PASS_POS(377), // [uint16:markerNo, uint8:newSpeed, uint8:changeDirection, uint8:markerType]
	BML_FW_PAUSE_POS(378), // [uint16:markerNo, uint16:timeInSeconds, uint8:sensor, uint8:changeDirection,
							// uint8:outportDirection, uint8:setOutport]
	BML_START_SCHEDULE_TAG(379), // [uint8:sessionsPerDay]
	BML_FEEDING_SESSION(380), // [uint16:sessionId, uint16:travelMapNumber, sysTime:startTime,
								// uint8:useTransponder, uint8:autoStart, uint8:useBaseRation]
	BML_ANIMAL_PLACEMENT(381), // []

	BML_AREA(382), // [uint16:areaId]

	BML_ANIMAL_COUNT(383), // [uint32:numberOfAnimals]
	BML_UTC_TIME(384), // [sysTime:utcTime]

	BML_AREA_TABLE(385), // []
	BML_ZONE_CONFIGURATION(386), // []

	/**
	 * Ids 387 to 391 have no constant between BML_ZONE_CONFIGURATION and this tag, and neither do
	 * 393, 394 or 396 just below. fromInt returns UNKNOWN for each of them.
	 */
	BML_FEED_REPORT(392), // [uint8:feedSessionNumber, sysTime:datetime]
	BML_ZONE_LIST(395), // []

	BML_FEED_PROFILE(397), // [uint16:profileNumber, uint8:numberOfFeedSessions]

	BML_FEED_ID(398), // [uint16:feedId]

	BML_FEED_SESSION(399), // [uint8:sessionNumber, uint8:percentage]
	BML_FEED_DATA(400), // []
	BML_FEED_RECORD_TAG(401), // [uint16:feedId]
	BML_STORAGE_RECORD_TAG(402), // [uint16:storageId, uint16:feedId]
	BML_SESSION_REPORT(403), // [uint8:sessionNo, uint16:travelMapNumber, uint8:completionStatus]
	BML_MAX_ANIMAL_COUNT(404), // [uint16:maxCount]

	BML_ANIMAL_PLACEMENT_RECORD(405), // [uint16:areaId, uint32:animalNo,	uint16:animalCount, sysTime:updateTime]

	BML_FW_PASS_TYPE(406), // [uint8:markerType]

	BML_FARM(407), // []
	BML_DEVICES(408), // []
	BML_LINK(409), // [string: uri]
	BML_FW(410), // [uint32:version]
	BML_WU(411), // [uint32:version]
	BML_SYSTEMCONTROLLER(412), // [uint32:version]
	BML_MU(413), // [uint32:version]
	/**
	 * Id 414 is skipped between BML_MU and this tag.
	 */
	BML_APPLICATION(415), // [uint32:version]
	BML_PRODUCTNUMBER(416), // [uint32:number]
	BML_PRODUCTIONCODE(417), // [uint32:code]
	BML_SEBA(418), // [uint32:version]
	BML_NODEID(419), // [uint32:id]
	BML_DEVICENAME(420), // [char:name:32]
	BML_HOSTNAME(421), // [string:name]
	BML_BT_ADDRESS(422), // [char:bTAddress:16, char:friendlyName:32]
	BML_MM(423), // [uint32:version]
	BML_CONNECTION_TABLE(424), // []
	BML_MC(425), // [uint32:version]
	BML_CONFIGURATION(426), // []
	/**
	 * A five-field entry mixing uint8, uint16, uint32 and bool. The bool isEnabled is built as
	 * DataStoreBool at index 3.
	 */
	BML_DLIB_ENTRY(427), // [uint8:deviceNo, uint16:globalInstanceId, uint32:interfaceId, bool:isEnabled, uint16:localInstanceId]
	BML_ZONE_RATIONS(428), // []
	BML_SYSTEM_ALARM(429), // [uint32:creatorId, uint32:creatorType, uint32:majorCode, uint32:minorCode, uint8:severity,
							// uint32:sourceId, uint32:sourceType, uint32:supportingData1,	uint32:supportingData2,
							// uint32:supportingData3, uint32:supportingData4, sysTime:timeCreated, sysTime:timeOccurred]
	BML_SYSTEM_ALARM_LIST(430), // []

	BML_MNMI_SET_ROUTER_CONFIGURATION(431), // [uint16:shortMessageEntries, uint16:messageEntries,
											// uint16:sourceRoutedEntries]
	BML_MNMI_SET_ROUTER_CONFIGURATION_RSP(432), // [bool:succesful]
	BML_ROUTING_TABLE_SHORT_MESSAGES(433), // []
	BML_ROUTING_TABLE_LONG_MESSAGES(434), // []
	BML_ROUTING_TABLE_ENTRY(435), // [uint32:id, uint32:mask, uint8:destination]
	BML_ROUTING_TABLE(436), // []
	BML_STORED_ROUTING_TABLE(437), // [uint16:shortMessageEntries, uint16:messageEntries, uint16:sourceRoutedEntries, uint16:pathCollectingEntries]
	BML_FEED_RATION(438), // [uint16:feedId, uint32:ration]
	/**
	 * int16 is signed, built with DataStoreInt16, so the left and right PWM calibration
	 * percentages may be negative.
	 */
	BML_CALIBRATION_LEFT_PWM_SPEED(439), // [int16:percent]
	BML_CALIBRATION_RIGHT_PWM_SPEED(440), // [int16:percent]
	BML_FEED_DISPENSED(441), // [uint16:feedId, uint32:grams]
	BML_MNMI_SET_EQUIPMENT_ID(442), // [uint16:equipmentId]
	BML_MNMI_SET_EQUIPMENT_ID_RSP(443), // [bool:success]
	BML_MNMI_GET_EQUIPMENT_ID(444), // []
	BML_MNMI_GET_EQUIPMENT_ID_RSP(445), // [bool:success, uint16:equipmentId]
	BML_DEVICE_INFO_EQUIPMENT_ID(446), // [uint16:equipmentId]
	BML_GET_SMART_ID(447), // [uint32:updateNo]
	BML_SMART_ID_TABLE(448), // []
	BML_SMART_ID_RECORD(449), // [uint32:animalNo, uint8:milkOrder, uint16:byUnit, bool:isMilked]
	BML_SMART_ID_UPDATE(450), // []
	BML_LOST_DATA(451), // []
	BML_LAST_KNOWN_TIME(452), // [uint32:lastKnownTime, uint32:accumulatedUnknownTime, uint8:numberOfStarts]
	BML_REPORT_CONFIRMATION_TIME(453), // [sysTime:time, uint8:confirmedBy]
	BML_STORAGE_ID(454), // [uint16:storageId]
	BML_LANGUAGE_CODE_ISO639_1(455), // [char:code:3]
	BML_NO_OF_CONNECTION_CANDIDATES_TO_RETURN(456), // [uint8:noOfConnectionCandidatesToReturn]
	BML_CONNECTION_CANDIDATE(457), // []
	BML_BLOOD_TAKEOFF_ON(458), // [uint8: bloodTakeOffOn]
	BML_BLOOD_ALARM_ON(459), // [Uint8: bloodAlarmOn]
	BML_CONDUCTIVITY_THRESHOLD(460), // [uint16: conductivityThreshold]
	BML_CONDUCTIVITY_ALARM_ON(461), // [Uint8: conductivityAlarmOn]
	BML_TOPOLOGY(462), // []
	BML_DLIB_DEVICE_NO(463), // [uint8: DeviceNo]
	BML_ZONES(464), // []
	BML_ZONE_DATA(465), // []
	BML_CONNECTION_CANDIDATES(466), // []
	BML_CONNECTION_CANDIDATE_ADDRESS(467), // [uint8: btAddress : 6]
	BML_PARAMETERS(468), // [uint32:updateNumber]
	BML_CFG_ACTION_ADD_DEVICE(469), // [uint16: instanceHint, string : productCode, string : productionCode, uint16: equimpentId]
	BML_CFG_ACTION_REPLACE_DEVICE(470), // [uint16: instanceHint, string : productCode, string : productionCode, uint16: equimpentId]
	BML_CFG_ACTION_REMOVE_DEVICE(471), // [uint16: instanceHint, string : productCode, string : productionCode, uint16: equimpentId]
	BML_DEVICE_PATH(472), // []
	BML_DEVICE_PATH_CAN_NODE(473), // [uint8: nodeId]
	BML_DEVICE_PATH_BT_NODE(474), // [char: blueToothAddress : 12]
	BML_MILKING_POINT_INSTANCE(475), // [uint16: milkingPointInstance]
	BML_MILKING_END_STATUS(476), // [uint16: milkingEndStatus]
	BML_MILKER_ID_TABLE_UPDATE(477), // [uint32: updateNo]

	/**
	 * 'Empty BML' in these comments means the same as []: the case adds nothing, and the returned
	 * list is empty.
	 */
	BML_MNMI_GET_FW_SPECIFIC_INFO(478), // [] // Empty BML
	BML_MNMI_GET_FW_SPECIFIC_INFO_RSP(479), // []
	BML_DEVICE_SPECIFIC_PROPERTIES(480), // []
	BML_FW_TYPE(481), // [uint8:feedWagonType]
	BML_FW_DISPENSER_LIST(482), // []
	BML_FW_DISPENSER(483), // [uint8:dispenserNo, uint8:dispenserType]
	BML_FW_NO_OF_MC_BOARDS(484), // [uint8: noOfMCBoards]
	BML_MU_TYPE(485), // [uint8: milkingUnitType]
	BML_TIME(486), // [uint32: seconds]
	BML_FEEDING_SESSION2(487), // [uint16:sessionId, uint16:travelMapNumber,
								// uint8:useTransponder, uint8:autoStart, uint8:useBaseRation]
	BML_MNMI_GET_MU_SPECIFIC_INFO(488), // [] // Empty BML
	BML_MNMI_GET_MU_SPECIFIC_INFO_RSP(489), // []
	BML_REGULATOR_BLOCK_TYPE(490), // [uint8:regulatorBlockType]
	BML_OUTPUT_DESIGNATOR(491), // [uint8:canBusInstance, uint32:cobId]
	BML_INPUT_DESIGNATOR(492), // [uint8:canBusInstance, uint32:cobId]
	BML_BACKFLUSH_SANITIZER_VALVE(493), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_BACKFLUSH_WATER_VALVE(494), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_BACKFLUSH_VACUUM_VALVE(495), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_BACKFLUSH_SWEEP_VALVE(496), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_ENTRANCE_GATE_OPEN(497), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_ENTRANCE_GATE_CLOSE(498), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_EXIT_GATE_OPEN(499), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_EXIT_GATE_CLOSE(500), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_GANG_EXIT_GATE_OPEN(501), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_GANG_EXIT_GATE_CLOSE(502), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_ALL_EXIT_GATE_OPEN(503), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_ALL_EXIT_GATE_CLOSE(504), // [uint16:dlibInstanceId, uint8:outputNumber]
	BML_ENTRANCE_GATE_OPEN_SENSE(505), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_ENTRANCE_GATE_CLOSE_SENSE(506), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_EXIT_GATE_OPEN_SENSE(507), // [uint16:dlibInstanceId, uint8:inputNumber]
	/**
	 * RESERVED_01FD is declared between ids 507 and 508, out of numeric order. fromInt is
	 * unaffected because the map is keyed by tagId. values() and ordinal(), however, place it
	 * before BML_EXIT_GATE_CLOSE_SENSE.
	 */
	BML_RESERVED_01FD(509), // []
	BML_EXIT_GATE_CLOSE_SENSE(508), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_GANG_EXIT_GATE_OPEN_SENSE(510), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_GANG_EXIT_GATE_CLOSE_SENSE(511), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_ALL_EXIT_GATE_OPEN_SENSE(512), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_ALL_EXIT_GATE_CLOSE_SENSE(513), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_MILK_SIGNAL_SENSE(514), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_WASH_SIGNAL_SENSE(515), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_POST_DIP_SYSTEM_ENABLE(516), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_BACKFLUSH_SYSTEM_ENABLE(517), // [uint16:dlibInstanceId, uint8:inputNumber]
	BML_PENDING_LOW_FLOW_TIME(518), // [uint16:pendingLowFlowLimit]
	BML_KICK_OFF_DETECTED_LIMIT(519), // [uint8:kickOffDetectedLimit]
	BML_MILK_MASTER_TIMERS(520), // [uint8:time2, uint8:time3, uint8:time4]
	BML_MILK_REPORT_UPPER(521), // [uint16:MilkReportUpper]
	BML_CLEANING_METHOD(522), // [uint8: cleaningMethod]

	BML_AIR_BLEED_BLOCK_LEVEL(523), // [uint8: airBleedBlockLevel]
	BML_AIR_BLEED_SLIP_LEVEL(524), // [uint8: airBleedSlipLevel]
	BML_GUID(525), // [blob:guid]
	BML_SOFTBUS_NODEID(526), // [uint16:softBusNodeID]
	BML_SOFTBUS_PRECONFIG_MSG_PARAMS(527), // []
	BML_BACKUP_VERSION(528), // [uint16:version]
	BML_DEVICE_PATH_SOFTBUS_NODE(529), // [uint16:nodeId]
	BML_DEVICE_ATTRIBUTES(530), // []
	BML_DEVICE_ATTRIBUTE(531), // [uint16:attributeId, uint16:size, blob:value]

	BML_TEAT_ATTACH_RECORD(532), // [ uint8:teat]
	BML_MILK_REPORT_TEAT_SUMMARY(533), // [ uint8:teat, sysTime:startTime, uint16:totalYield, uint32:totalDuration,uint8:numberOfAttaches]

	BML_MNMI_INSTALL_APPLICATION(534), // [uint32:productId, string: softwareVersion, string: homeDir, string : name, string : stopName, string : resetName, string : installScript, string : uninstallScript, bool : dlibNode, uint32 : watchDogTimerInterval]
	BML_MNMI_INSTALL_APPLICATION_RSP(535), // [uint32:productId, string: softwareVersion, string : name, bool : success, uint8 : failureReason]
	BML_MNMI_REMOVE_APPLICATION(536), // [uint32:productId, string: softwareVersion, string : name]
	BML_MNMI_REMOVE_APPLICATION_RSP(537), // [uint32:productId, string: softwareVersion, string : name, bool : success, uint8 : failureReason]
	BML_MNMI_CONFIG_APPLICATION_INSTANCE(538), // [blob:guid, uint32:productId, string: softwareVersion, string : name, string : startupClass]
	BML_MNMI_CONFIG_APPLICATION_INSTANCE_RSP(539), // [blob:guid ,bool : success, uint8 : failureReason]
	BML_MNMI_REMOVE_APPLICATION_INSTANCE(540), // [blob:guid]

	BML_MNMI_REMOVE_APPLICATION_INSTANCE_RSP(541), // [blob:guid ,bool : success, uint8 : failureReason]
	BML_MNMI_REMOVE_ALL_APPLICATION_INSTANCES(542), // [uint32:productId, string: softwareVersion, string : name]
	BML_MNMI_REMOVE_ALL_APPLICATION_INSTANCES_RSP(543), // [uint32:productId, string: softwareVersion, string : name, bool : success, uint8 : failureReason]
	BML_MNMI_START_APPLICATION_INSTANCE(544), // [blob:guid ]
	BML_MNMI_START_APPLICATION_INSTANCE_RSP(545), // [blob:guid ,bool : success, uint8 : failureReason]
	BML_MNMI_STOP_APPLICATION_INSTANCE(546), // [blob:guid]
	BML_MNMI_STOP_APPLICATION_INSTANCE_RSP(547), // [blob:guid ,bool : success, uint8 : failureReason]
	BML_MNMI_RESET_APPLICATION_INSTANCE(548), // [blob:guid ]
	BML_MNMI_RESET_APPLICATION_INSTANCE_RSP(549), // [blob:guid ,bool : success, uint8 : failureReason]
	BML_MNMI_GET_SOFTBUS_NODES(550), // [uint8 comApiInstance, uint16 timeoutMs]
	BML_MNMI_GET_SOFTBUS_NODES_RSP(551), // [bool : success, uint8:comApiInstance]
	BML_MNMI_SOFTBUS_NODE_BINDING(552), // [blob:guid uint8: nodeId ]
	BML_NAME_STRING_VALUE_PAIR(553), // [string:name, string:stringValue ]

	BML_KICKOFF_DETECTION_VACUUM_PARAMETERS(554), // [uint8:vacuumLevel, uint8:verifyKickOffTime ]
	BML_REMOTE_ACCESS_CONFIGURATION(555), // []
	BML_REMOTE_ACCESS_FUNCTION_ID(556), // [uint16:id]
	BML_REMOTE_ACCESS_READ_OD(557), // [uint16:index, uint8:subIndex, uint8:rightShiftOperations, uint8:dataWidth, uint8:type]
	BML_REMOTE_ACCESS_WRITE_OD(558), // [uint16:index, uint8:subIndex, uint8:leftShiftOperations, uint8:dataWidth, uint8:type]
	BML_CONFIGURED_MILK_METERS(559), // []
	BML_MILK_METER_DATA(560), // [ uint32:serialNumber, uint8:nodeId uint8:flowInstance]

	BML_MNMI_DEVICE_SPECIFIC_PARAMETERS(561),// [] // Empty BML

	BML_MNMI_PARAM_IS_USING_DISCONNECT_TIMEOUT(562), // [bool:isUsingDisconnectTimeout]
	BML_MNMI_FORWARD_SET_WU_TYPE(563), // [uint8:wuType]
	BML_MNMI_GET_SEBA_INFO(564), // [] // Empty BML
	BML_MNMI_GET_SEBA_INFO_RSP(565), // [uint8:sebaVersion, uint8:sebaRevision, string:sebaUnitName]
	BML_APPLICATION_DATA(566), // [uint32:productId, string : softwareVersion, string : homeDir, string : name, string : stopName, string : resetName, string : installScript, string : uninstallScript, bool : isDlibNode]
	BML_APPLICATION_DATA_LIST(567),// []
	BML_APPLICATION_INSTANCE_DATA(568), // [blob:guid, string:startupClass]
	BML_APPLICATION_INSTANCE_DATA_LIST(569),// []
	BML_MNMI_GET_APPLICATION_DATA_LIST(570), // [] // Empty BML
	BML_MNMI_GET_APPLICATION_DATA_LIST_RSP(571),// []
	BML_MNMI_GET_APPLICATION_INSTANCE_DATA_LIST(572), // [uint32:productId, string:softwareVersion, string:name]
	BML_MNMI_GET_APPLICATION_INSTANCE_DATA_LIST_RSP(573),// [] // Empty BML
	BML_MNMI_GET_APPLICATION_INSTANCE_STATE(574), // [blob:guid]
	BML_MNMI_GET_APPLICATION_INSTANCE_STATE_RSP(575), // [blob:guid, uint8:applicationInstanceState]

	BML_ROTATE_CLOCKWISE(576), // [bool:rotateClockwise]
	BML_MNMI_DEVICE_SPECIFIC_PARAMETERS_RSP(577), // [bool:success]
	BML_MNMI_FORWARD_SET_WU_TYPE_RSP(578), // [bool:success]
	BML_MNMI_GET_WU_TYPE(579), // [] // Empty BML
	BML_MNMI_GET_WU_TYPE_RSP(580), // [uint8:wuType]
	BML_MNMI_SET_WU_TYPE(581), // [uint8:wuType]
	BML_MNMI_SET_WU_TYPE_RSP(582),// [] // Empty BML
	BML_MNMI_DISCOVER_APPLICATIONS(583), // [string:directory]
	BML_MNMI_DISCOVER_APPLICATIONS_RSP(584), // [bool:success]
	BML_CANIO(585), // [uint32:version]

	BML_MNMI_SET_IS_TIME_MASTER(586), // [bool:isMaster]
	BML_MNMI_SET_IS_TIME_MASTER_RSP(587), // [bool:success]
	BML_MNMI_GET_IS_TIME_MASTER(588), // [] // Empty BML
	BML_MNMI_GET_IS_TIME_MASTER_RSP(589), // [bool:isMaster]


	BML_MM25_PCB_TEMPERATURE(590), // [int16:frontPcbTemp, int16:backPcbTemp]

	BML_YIELD_IN_MAIN_MILK(591), // [uint16:yield]
	BML_CONDUCTIVITY_AT_PEAK_FLOW(592), // [uint16:conductivity, uint16:peakFlow]
	BML_MNMI_GET_MM_INFO(593), // []	// Empty BML
	BML_MNMI_GET_MM_INFO_RSP(594), // [bool:success]
	BML_MILK_METER_INFORMATION(595), // [uint8:position, uint8:nodeId, uint32:productNumber, uint32:productionCode, uint32:version]

	BML_MUG_USER_ATTENTION(596), // [sysTime:attentionTime, uint16:AttentionId, uint8:attentionType, uint8:confirmAndClear]

	BML_MASTER(597), // [bool:IsTimeMaster]
	BML_SLAVE(598), // []

	BML_MNMI_SET_TOP_SC(599), // [bool:isTopSC]
	BML_MNMI_SET_TOP_SC_RSP(600), // [bool:success]
	BML_MNMI_START_SYNC_WITH_SOFTBUS_CONNECTION(601), // [bool:startSyncSbConnect]
	BML_REQGUID(602), // [blob:guid]
	/**
	 * This field list has no brackets, but the case still builds blob guid and then uint16
	 * timeoutMs, in that order.
	 */
	BML_MNMI_WAIT_FOR_APP(603),//blob:guid,				uint16: timeoutMs
	BML_MNMI_WAIT_FOR_APP_RSP(604), // [bool:success]
	BML_MNMI_WAIT_FOR_SUB_BUS_TO_GO_ONLINE(605), // [uint8:comApiInstance, uint16:timeoutMs]
	BML_MNMI_WAIT_FOR_SUB_BUS_TO_GO_ONLINE_RSP(606), // [uint8:comApiInstance, bool:success]
	BML_ROUTING_SOURCE_BASED_TABLE_ENTRY(607), // [uint32:id, uint32:mask, uint8:source]
	BML_ROUTING_TABLE_SOURCE_ROUTED_LONG_MESSAGES(608), //[]
	BML_ROUTING_TABLE_PATH_COLLECTING_LONG_MESSAGES(609), //[]
	BML_ROUTING_PATH_COLLECTION_TABLE_ENTRY (610), // [uint32:id, uint32:mask, uint8:dest]
	BML_POST_DISPENSE_WAIT_TIME(611),// uint8 : postDispenseWaitTime
	BML_AUTO_CAL_ADJUST_FACTOR (612), // uint8 : autoCalAdjFactor
	BML_DISPENSER_SPEED(613), //uint8 : dispenserSpeed
	BML_FM_DISPENSING_FLAGS(614),// uint8 : fmDispensingFlags
	BML_JAMMED_SCALE_DISPENSER_TIMEOUT(615),// uint8 : jammedScaleDispenserTimeout
	BML_DIVERT_MILK_SETTING(616), // uint8 : divertMilkSystem
	BML_MNMI_SET_TIME_ZONE (617),	//string:setTimeZone
	BML_MNMI_SET_TIME_ZONE_RSP (618),	//bool:success
	BML_MNMI_GET_TIME_ZONE (619), //[]
	BML_MNMI_GET_TIME_ZONE_RSP(620), //string:getTimeZone
	BML_MNMI_SET_TIME_MASTER_HOSTNAME (621),	//string : setTimeMasterhostname
	BML_MNMI_SET_TIME_MASTER_HOSTNAME_RSP (622),	//bool:success
	BML_MNMI_GET_TIME_MASTER_HOSTNAME (623), //[]
	BML_MNMI_GET_TIME_MASTER_HOSTNAME_RSP (624), //string:getTimeMasterHostname
	BML_CLEANING_TIME (625), //[]
	BML_USE_VAC_ATT (626), //[]
	BML_THOR_CONFIGURATION(627), //[]
	/**
	 * uint8[16] and uint8[6] are the count form written another way: the case passes 16 and 6 to
	 * DataStoreUint8. The string description follows the fixed-width fields, as the sixth entry.
	 */
	BML_THOR_HARDWARE_DEVICE(628), // uint8[16] : deviceUuid, uint8[6] : btAddress, uint32:productCode , uint32:productionCode uint16:productVersion* [string:description]
	BML_THOR_CONNECTION_BOX(629), // [uint8:connectionBoxRole]
	BML_THOR_PARLOUR(630), //uint8[16] : parlourUuid,  uint8:parlourNumber,  uint16:logicalNetworkId
	/**
	 * Ids 631 and 632 are skipped after BML_THOR_PARLOUR, so fromInt returns UNKNOWN for them.
	 */
	BML_THOR_LEAF_NODE_LIST(633), // []
	BML_THOR_LEAF_NODE(634), //uint8:leafRole
	BML_THOR_LIN_ADDRESS(635), //uint8:linBusId, uint8:linCommId
	BML_THOR_LOGICAL_CONFIGURATION_MILKING(636), //[]
	BML_THOR_MILKING_PLACE_LIST(637), // []
	BML_THOR_MILKING_PLACE(638), //uint8:milkingPlaceNumber, uint8:rowNumber, uint8:gangNumber, uint16:logicalNetworkId
	BML_THOR_DEVICE_REFERENCE_LIST(639), // []
	BML_THOR_DEVICE_REFERENCE(640), //  uint8[16] : deviceUuid
	BML_THOR_LOGICAL_NETWORK_NODE_LIST(641), // []
	BML_THOR_LOGICAL_NETWORK_NODE(642), // uint16:logicalNetworkId, uint16:logicalNetworkInstance,uint8:logicalNetworkDomain
	BML_THOR_VAC_REG_SET_POINTS(643), //uint16:setPointMilkVac, uint16:setPointPulseVac
	/**
	 * The _2 variants drop the trailing sysTime of BML_EVENT and BML_EVENT_WITH_DATA. They carry
	 * one and two fields, against two and three.
	 */
	BML_EVENT_2(644), // [uint16:eventId]
	BML_EVENT_WITH_DATA_2(645), // [uint16:eventId, uint32:data]
	BML_MILK_REPORT_RECORD_2(646), // [uint32:milkReportNumber, uint32:mpcSoftwareProductionCode, uint32:mpcVersion, uint8:mmType]
	BML_FLOW_DATA(647), // [uint16:flow_gramsPerMinute, uint16:yield_grams, uint16:blood_ppm, uint16:conductivity_uSPcm]
	BML_ATTACH_SUMMARY_2(648), // [uint8:attachNumber, uint16:attachYield, uint16:flowRateAtTakeoff, uint8:milkEndReason, uint16:milkEndStatus, uint16:peakFlow, uint16:peakBlood, uint16:peakConductivity]
	BML_MILK_REPORT_SUMMARY_2(649), // [uint16:totalYield, uint16:expectedYield, uint8:numberOfAttaches, uint16:averageBlood, uint16:averageConducitivity, uint32:animalNumber]
	BML_MILK_FLOW_SUMMARY(650), // [uint16:flow_0_15, uint16:flow_15_30, uint16:flow_30_60, uint16:flow_60_120, uint8:reAttachParamsUsed]
	/**
	 * The RESERVED constants from here to 09FD lie well past the last ordinary id, 650. They share
	 * one empty case in createStorageForTag, so their ids resolve to real constants and give an
	 * empty list instead of an exception.
	 */
	BML_RESERVED_02FD(765),//[]
	BML_RESERVED_03FD(1021),//[]
	BML_RESERVED_04FD(1277),//[]
	BML_RESERVED_05FD(1533),//[]
	BML_RESERVED_06FD(1789),//[]


	BML_RESERVED_07FD(2045),//[]
	BML_RESERVED_08FD(2301),//[]
	BML_RESERVED_09FD(2557),//[]

	/**
	 * UNKNOWN uses -1, below the id of every other constant shown. It is also put in the map, so
	 * fromInt(-1) finds it by lookup, while any other undeclared id reaches it through the null
	 * fallback. It has no case in createStorageForTag, so asking for its storage throws
	 * BmlException.
	 */
	UNKNOWN(-1);

	/**
	 * Lookup from numeric id to constant, keyed by the boxed tagId. It is filled once by the
	 * static block below and afterwards only read, by fromInt.
	 */
	private static final Map<Integer, BmlTag> map = new HashMap<Integer, BmlTag>();

	static {
		// Enum constants are initialised before later static fields and blocks, so every constant
		// exists and map is already allocated when this loop runs. Each constant goes in under its
		// tagId. If two constants shared an id, the one later in values() would replace the
		// earlier one.
		for (BmlTag tag : BmlTag.values())
			map.put(tag.tagId(), tag);
	}

	/**
	 * Sized in the constructor from the number of DataType varargs. Every constant above is
	 * declared with an id only, so for each of them the array has length zero.
	 */
	DataType[] dataTypes = null;
	/**
	 * The numeric id this constant stands for; -1 for UNKNOWN. The static block uses it as the map
	 * key, and createStorageForTag does not read it at all.
	 */
	int tagId;

	/**
	 * Stores the id. The optional types only set the length of dataTypes, which is zero for every
	 * constant declared above.
	 */
	BmlTag(int tagId, DataType... types) {
		this.tagId = tagId;
		dataTypes = new DataType[types.length];
	}

	/**
	 * Returns the id boxed as an Integer. The static block uses this same value as the map key, so
	 * for a tag whose id no other constant shares, fromInt(tag.tagId()) returns that tag.
	 */
	public Integer tagId() {
		return tagId;
	}

	/**
	 * Resolves a raw id to its constant in one map lookup. Any id with no constant yields UNKNOWN
	 * instead of null, for example 78, 274 or any negative number other than -1. Callers therefore
	 * never get null, but they should test for UNKNOWN before calling createStorageForTag, which
	 * throws for it.
	 */
	public static BmlTag fromInt(int i) {
		// i is boxed to Integer for the lookup, which matches the Integer keys the static block
		// put in.
		BmlTag t = map.get(i);
		// The null check turns a missed lookup into the UNKNOWN sentinel. Without it, a null from
		// an undeclared id would reach a later switch and throw NullPointerException there.
		if (t == null)
			t = BmlTag.UNKNOWN;
		return t;
	}

	/**
	 * Builds fresh value stores for one tag's payload: one DataStoreBase per field, named as in
	 * the tag's bracket comment and added in that order, so a field's position in the list is its
	 * position in the bracket. Tags marked [] return an empty list. Each call makes a new
	 * ArrayList and new store objects, so the results of two calls share nothing. A constant with
	 * no case, UNKNOWN included, reaches default and throws BmlException.
	 */
	public static List<DataStoreBase> createStorageForTag(BmlTag tag) throws BmlException  {
		// Created before the switch, so every case that only breaks returns this list empty, and
		// cases with fields append to it in order.
		List<DataStoreBase> ds = new ArrayList<DataStoreBase>();
		// The switch is on the enum constant, not on tagId, so each case follows its constant
		// whatever its numeric id. A null tag throws NullPointerException here, before any case
		// runs. Case order within the switch has no effect on the result.
		switch(tag) {
		// Cases that add nothing, like this one, return the empty list. This is the result for
		// every tag whose bracket is [].
		case BML_ANIMAL_PLACE_TABLE_DATABASE:
			break;
		case BML_VERSION:
			// The string given to each store is the field name from the tag's bracket comment,
			// spelled exactly as written there.
			ds.add(new DataStoreUint16("versionNumber"));
			break;
		// Three adds give a list of size three. The order of the adds fixes the index of each
		// field, so reordering them moves fields within the returned list.
		case BML_ANIMAL_PLACE_TABLE_ENTRY:
			ds.add(new DataStoreUint32("animalNumber"));
			ds.add(new DataStoreUint16("placeId"));
			ds.add(new DataStoreSysTime("timestamp"));
			break;
		case BML_ANIMAL_DATA:
			break;
		// RESERVED_01FD has its own empty case here, apart from the later RESERVED group. Without
		// a case it would reach default and throw like UNKNOWN.
		case BML_RESERVED_01FD:
			break;
		case BML_ANIMAL_NO:
			ds.add(new DataStoreUint32("animalNumber"));
			break;
		case BML_TRANSPONDER_ID:
			// The second argument 6 is the count from [uint8:transponderId:6]. The run of six is
			// one list entry, so this tag's list has size one.
			ds.add(new DataStoreUint8("transponderId", 6));
			break;
		case BML_GROUP_NO:
			ds.add(new DataStoreUint32("groupNumber"));
			break;
		case BML_EXPECTED_YIELD:
			ds.add(new DataStoreUint16("expectedYield"));
			break;
		case BML_REMIND_CODE1:
			ds.add(new DataStoreUint8("remindCode1"));
			break;
		case BML_REMIND_CODE2:
			ds.add(new DataStoreUint8("remindCode2"));
			break;
		case BML_REMIND_CODE3:
			ds.add(new DataStoreUint8("remindCode3"));
			break;
		case BML_REMIND_CODE4:
			ds.add(new DataStoreUint8("remindCode4"));
			break;
		// Two sysTime stores, the start date before the end date, for a list of size two.
		case BML_SEPARATE_ANIMAL:
			ds.add(new DataStoreSysTime("startDate"));
			ds.add(new DataStoreSysTime("endDate"));
			break;
		// TREAT_ANIMAL, DONT_MILK and DUMP_MILK build identical three-entry lists, startDate,
		// endDate and sessions. They are separate cases, so editing one leaves the other two as
		// they are.
		case BML_TREAT_ANIMAL:
			ds.add(new DataStoreSysTime("startDate"));
			ds.add(new DataStoreSysTime("endDate"));
			ds.add(new DataStoreUint32("sessions"));
			break;
		case BML_DONT_MILK:
			ds.add(new DataStoreSysTime("startDate"));
			ds.add(new DataStoreSysTime("endDate"));
			ds.add(new DataStoreUint32("sessions"));
			break;
		case BML_DUMP_MILK:
			ds.add(new DataStoreSysTime("startDate"));
			ds.add(new DataStoreSysTime("endDate"));
			ds.add(new DataStoreUint32("sessions"));
			break;
		case BML_FEED_ALARM:
			ds.add(new DataStoreUint8("sessionNumber"));
			break;
		case BML_SESSION_NO:
			ds.add(new DataStoreUint8("milkingSessionNumber"));
			break;
		// These dates are built as DataStoreUint32, following their uint32 brackets, even though
		// the sysTime dates just above use DataStoreSysTime.
		case BML_START_DATE:
			ds.add(new DataStoreUint32("startDate"));
			break;
		case BML_END_DATE:
			ds.add(new DataStoreUint32("endDate"));
			break;
		case BML_PLACE:
			ds.add(new DataStoreUint16("placeId"));
			break;
		case BML_CLUSTER_RELEASE_TIME:
			ds.add(new DataStoreSysTime("releaseTime"));
			break;
		case BML_REPORT:
			ds.add(new DataStoreUint16("totalYield"));
			break;
		case BML_DURATION:
			ds.add(new DataStoreUint16("duration"));
			break;
		// BML_FLOW has no fields of its own. Flow values arrive in the separate AVERAGE_FLOW,
		// PEAK_FLOW and FLOW_ENTRY tags below, each with its own case.
		case BML_FLOW:
			break;
		case BML_AVERAGE_FLOW:
			ds.add(new DataStoreUint16("gramsPerMinute"));
			break;
		case BML_PEAK_FLOW:
			ds.add(new DataStoreUint16("gramsPerMinute"));
			break;
		case BML_ATTACHES:
			ds.add(new DataStoreUint8("attaches"));
			break;
		case BML_ATTACH_INFO:
			ds.add(new DataStoreUint8("attachNumber"));
			break;
		case BML_MILKING_END_REASON:
			ds.add(new DataStoreUint8("milkingEndReason"));
			break;
		// BML_EVENT gives [eventId, time]. BML_EVENT_2 keeps only eventId, and BML_EVENT_WITH_DATA
		// inserts a uint32 data field between the two.
		case BML_EVENT:
			ds.add(new DataStoreUint16("eventId"));
			ds.add(new DataStoreSysTime("time"));
			break;
		case BML_FLOW_ENTRY:
			ds.add(new DataStoreUint16("gramsPerMinute"));
			ds.add(new DataStoreSysTime("sysTime"));
			break;
		case BML_MILKING_REPORT:
			break;
		case BML_MILK_METER:
			ds.add(new DataStoreUint8("icarApproved"));
			break;
		case BML_LOW_YIELD_ALARM_LEVEL:
			ds.add(new DataStoreUint8("alarmLevel"));
			break;
		case BML_MILKING_PARAMETERS:
			break;
		case BML_MILKING_MODE:
			ds.add(new DataStoreUint8("milkingMode"));
			break;
		// Three uint8 stores in bracket order. Index 2 is the useAutoForcedVac flag.
		case BML_DUOVAC_PARAMS:
			ds.add(new DataStoreUint8("forcedVacTime"));
			ds.add(new DataStoreUint8("autoForcedVacDelay"));
			ds.add(new DataStoreUint8("useAutoForcedVac"));
			break;
		case BML_PULSATION_PARAMS:
			ds.add(new DataStoreUint8("pulsationRate"));
			ds.add(new DataStoreUint8("pulsationRatio"));
			break;
		case BML_MILKING_TIMERS:
			ds.add(new DataStoreUint8("preMilkTime"));
			ds.add(new DataStoreUint8("postMilkTime"));
			break;
		case BML_MAX_MILKING_TIME:
			ds.add(new DataStoreUint16("maxMilkingTime"));
			break;
		// Five uint8 liner settings in bracket order, so sweepDuration is last at index 4.
		case BML_LINER_PARAMETERS:
			ds.add(new DataStoreUint8("vacOnDelay"));
			ds.add(new DataStoreUint8("takeOffDelay"));
			ds.add(new DataStoreUint8("useSweep"));
			ds.add(new DataStoreUint8("sweepDelay"));
			ds.add(new DataStoreUint8("sweepDuration"));
			break;
		case BML_FLOW_PARAMETERS:
			ds.add(new DataStoreUint16("lowFlowLimit"));
			ds.add(new DataStoreUint16("takeOffLimit"));
			break;
		case BML_OVERRIDE_ALLOWED:
			ds.add(new DataStoreUint8("overrideAllowed"));
			break;
		case BML_TAKE_OFF_LOW:
			ds.add(new DataStoreUint16("takeOffFlow"));
			break;
		case BML_ATTENTION_FLAG:
			ds.add(new DataStoreUint8("attentionFlag"));
			break;
		case BML_VACUUM_MOTOR_PARAMETERS:
			ds.add(new DataStoreUint8("vacMotorMode"));
			break;
		case BML_MILK_SESSIONS:
			ds.add(new DataStoreUint32("milkingSessions"));
			break;
		// MILKING_SYSTEM_PARAMETERS, id 43, is handled here after MILK_SESSIONS, id 48. Its place
		// in the switch does not matter, because the switch matches the constant, not a position.
		case BML_MILKING_SYSTEM_PARAMETERS:
			ds.add(new DataStoreUint8("idModeMilkOnlyVerified"));
			ds.add(new DataStoreUint8("promptMilkerID"));
			break;
		case BML_COND_THRESHOLD:
			ds.add(new DataStoreUint32("level"));
			break;
		case BML_BLOOD_THRESHOLD:
			ds.add(new DataStoreUint32("level"));
			break;
		case BML_MILKER_ID_TABLE:
			break;
		case BML_MILKER_ID:
			ds.add(new DataStoreUint32("idCode"));
			break;
		case BML_SYSTEM_PARAMETERS:
			break;
		case BML_PARLOUR_PARAMETERS:
			break;
		case BML_LOG_LEVEL:
			ds.add(new DataStoreUint8("logLevel"));
			break;
		case BML_NO_PARLOUR_CONFIG:
			ds.add(new DataStoreUint8("noOfParlours"));
			break;
		case BML_LSS_NETWORK_INFO:
			break;
		case BML_LSS_NODE_LIST:
			break;
		// One uint8 nodeId followed by four uint32 values gives five entries. The matching CAN
		// node case further down adds a uint8 status after nodeId, which gives it six.
		case BML_LSS_NODE_LIST_ENTRY:
			ds.add(new DataStoreUint8("nodeId"));
			ds.add(new DataStoreUint32("vendorId"));
			ds.add(new DataStoreUint32("productCode"));
			ds.add(new DataStoreUint32("revisionNr"));
			ds.add(new DataStoreUint32("serialNr"));
			break;
		case BML_LSS_VENDOR_PRODUCT_LIST:
			break;
		case BML_LSS_VENDOR_PRODUCT_LIST_ENTRY:
			ds.add(new DataStoreUint32("vendorId"));
			ds.add(new DataStoreUint32("productCode"));
			break;
		case BML_NO_SESSIONS:
			ds.add(new DataStoreUint8("noOfSessions"));
			break;
		case BML_NO_MILKING_POINTS:
			ds.add(new DataStoreUint8("noOfMilkingPoints"));
			break;
		case BML_MILK_VAC_REGULATION_PARAMETERS:
			ds.add(new DataStoreUint8("milkVacLowVac"));
			ds.add(new DataStoreUint8("milkVacHighVac"));
			ds.add(new DataStoreUint8("pulseVacLowVac"));
			ds.add(new DataStoreUint8("pulseVacHighVac"));
			break;
		case BML_ANIMALS:
			break;
		// Feed number is one byte while the ration is a uint32. BML_FEED_RATION further down pairs
		// a uint16 feedId with the same uint32 ration.
		case BML_FEED:
			ds.add(new DataStoreUint8("feedNumber"));
			ds.add(new DataStoreUint32("ration"));
			break;
		case BML_STEP_UP_DOWN:
			ds.add(new DataStoreSysTime("startDate"));
			ds.add(new DataStoreSysTime("endDate"));
			ds.add(new DataStoreUint32("endration"));
			break;
		// Six entries: sysTime startTime, uint16 totalYield, uint32 totalDuration, uint16
		// milkingPointInstance, then two uint8 counts. MILK_REPORT_SUMMARY_2 below has a different
		// field set, not an extension of this one.
		case BML_MILK_REPORT_SUMMARY:
			ds.add(new DataStoreSysTime("startTime"));
			ds.add(new DataStoreUint16("totalYield"));
			ds.add(new DataStoreUint32("totalDuration"));
			ds.add(new DataStoreUint16("milkingPointInstance"));
			ds.add(new DataStoreUint8("milkingSession"));
			ds.add(new DataStoreUint8("numberOfAttaches"));
			break;
		// The peak comes before the average here, the reverse of CONDUCTIVITY_SUMMARY below, which
		// puts averageConductivity first.
		case BML_BLOOD_DETECTION_SUMMARY:
			ds.add(new DataStoreUint8("peakValue"));
			ds.add(new DataStoreUint8("average"));
			break;
		case BML_BLOOD_DETECTION_PLOT_POINT:
			ds.add(new DataStoreUint8("bloodValue"));
			ds.add(new DataStoreSysTime("time"));
			break;
		case BML_CONDUCTIVITY_SUMMARY:
			ds.add(new DataStoreUint16("averageConductivity"));
			ds.add(new DataStoreUint16("peakConductivity"));
			break;
		case BML_CONDUCTIVITY_PLOT_POINT:
			ds.add(new DataStoreUint16("conductivity"));
			ds.add(new DataStoreSysTime("time"));
			break;
		case BML_MILK_REPORT_RECORD:
			break;
		case BML_ATTACH_RECORD:
			break;
		// Seven entries: uint8 attachNumber, two uint16 values and four sysTime stores.
		// ATTACH_SUMMARY_2 below drops all four times in favour of end reason, status and peak
		// values, and has eight entries.
		case BML_ATTACH_SUMMARY:
			ds.add(new DataStoreUint8("attachNumber"));
			ds.add(new DataStoreUint16("attachYield"));
			ds.add(new DataStoreUint16("flowRateAtTakeoff"));
			ds.add(new DataStoreSysTime("attachStartTime"));
			ds.add(new DataStoreSysTime("attachEndTime"));
			ds.add(new DataStoreSysTime("highFlowStart"));
			ds.add(new DataStoreSysTime("highFlowEnd"));
			break;
		case BML_FEEDING_REPORT:
			ds.add(new DataStoreUint8("sessionNo"));
			ds.add(new DataStoreUint8("status"));
			ds.add(new DataStoreUint8("travelMapNo"));
			break;
		// The animal number is uint32 while feedNo is uint8. GROUP_FEED_RECORD further down uses
		// the same four-field layout with groupNo in the first place.
		case BML_FEED_RECORD:	
			ds.add(new DataStoreUint32("animalNo"));
			ds.add(new DataStoreUint8("feedNo"));
			ds.add(new DataStoreUint32("consumed"));
			ds.add(new DataStoreSysTime("dateTime"));
			break;
		case BML_DISPENSER_DATA:
			ds.add(new DataStoreUint8("dispenserNumber"));
			ds.add(new DataStoreUint16("feedNo"));
			ds.add(new DataStoreUint32("totalDispensed"));
			break;
		// Ten entries in bracket order: two sysTime times, two uint8 flags, two uint16 counts,
		// three uint32 totals and the uint16 teaserFeedNo last at index 9.
		case BML_FEEDING_SUMMARY:
			ds.add(new DataStoreSysTime("startTime"));
			ds.add(new DataStoreSysTime("arriveTime"));
			ds.add(new DataStoreUint8("autoStart"));
			ds.add(new DataStoreUint8("baseRation"));
			ds.add(new DataStoreUint16("animalsFed"));
			ds.add(new DataStoreUint16("animalsWithTransponder"));
			ds.add(new DataStoreUint32("totalDispensed"));
			ds.add(new DataStoreUint32("actualDriveTimeSeconds"));
			ds.add(new DataStoreUint32("dispenseDurationSeconds"));
			ds.add(new DataStoreUint16("teaserFeedNo"));
			break;
		// The three event cases below build the same [animalNumber, placeID] pair. The tag id is
		// the only difference between them.
		case BML_EVENT_MISSING_ID:
			ds.add(new DataStoreUint32("animalNumber"));
			ds.add(new DataStoreUint16("placeID"));
			break;
		case BML_EVENT_DOUBLE_IDENTIFIED:
			ds.add(new DataStoreUint32("animalNumber"));
			ds.add(new DataStoreUint16("placeID"));
			break;
		case BML_EVENT_UNKNOWN_TRANSPONDER:
			ds.add(new DataStoreUint32("animalNumber"));
			ds.add(new DataStoreUint16("placeID"));
			break;
		// The time comes first here, at index 0, and the uint16 code second, unlike BML_EVENT,
		// which puts its id first.
		case BML_ALARM:
			ds.add(new DataStoreSysTime("time"));
			ds.add(new DataStoreUint16("code"));
			break;
		case BML_PLACE_NUMBER:
			ds.add(new DataStoreUint16("placeNumber"));
			break;
		case BML_PLACE_ID:
			ds.add(new DataStoreUint16("placeID"));
			break;
		case BML_SEVERITY:
			ds.add(new DataStoreUint8("severity"));
			break;

		// The wagon backup header, arrange, cow, feed, percent, group and other table tags are []
		// and give empty lists. The values they group arrive as separate tags with their own
		// cases.
		case BML_START_OF_WAGON_BACKUP_TAG:
			break;
		case BML_WAGON_HEADER_TAG:
			break;
		case BML_ARRANGE_TABLE_TAG:
			break;
		case BML_COW_TABLE_TAG:
			break;
		case BML_VERSION_NUMBER_TAG:
			// DataStoreString takes only a name; no length is passed, unlike the DataStoreChar
			// cases, which fix a count.
			ds.add(new DataStoreString("version"));
			break;
		case BML_DAILY_RATION_TAG:
			ds.add(new DataStoreUint16("ration"));
			break;
		// Today and yesterday consumption are uint16, while CONSUMED_TOTAL just below is uint32,
		// so the running total has a wider store than the daily values.
		case BML_CONSUMED_TODAY_TAG:
			ds.add(new DataStoreUint16("consumed"));
			break;
		case BML_CONSUMED_YESTERDAY_TAG:
			ds.add(new DataStoreUint16("consumed"));
			break;
		case BML_CONSUMED_TOTAL_TAG:
			ds.add(new DataStoreUint32("consumed"));
			break;
		case BML_TARGET_RATION_TAG:
			ds.add(new DataStoreUint16("targetRation"));
			break;
		case BML_TARGET_DAYS_TAG:
			ds.add(new DataStoreUint8("targetDays"));
			break;
		case BML_STEPUP_DELAY_TAG:
			ds.add(new DataStoreUint8("stepupDelay"));
			break;
			
		case BML_FEED_TABLE_TAG:
			break;
		case BML_FEED_NUMBER_TAG:
			ds.add(new DataStoreUint8("feedId"));
			break;
		case BML_RATION_LIMIT_TAG:
			ds.add(new DataStoreUint16("rationLimit"));
			break;
		case BML_FEED_NAME_TAG:
			ds.add(new DataStoreString("name"));
			break;
		case BML_DRY_MATTER_TAG:
			ds.add(new DataStoreUint8("dryMatter"));
			break;
		case BML_STEP_POSITIVE_TAG:
			ds.add(new DataStoreUint16("step"));
			break;
		case BML_STEP_NEGATIVE_TAG:
			ds.add(new DataStoreUint16("step"));
			break;
		case BML_BASE_RATION_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
			
		case BML_PERCENT_TABLE_TAG:
			break;
		case BML_PROFILE_NUMBER_TAG:
			ds.add(new DataStoreUint8("profileNumber"));
			break;
		case BML_PERCENT_TAG:
			ds.add(new DataStoreUint8("sessionNumber"));
			ds.add(new DataStoreUint8("percentage"));
			break;
		case BML_GROUP_TABLE_TAG:
			break;
		case BML_GROUP_NAME_TAG:
			ds.add(new DataStoreString("name"));
			break;
		case BML_NO_OF_ANIMALS_TAG:
			ds.add(new DataStoreUint8("animalCount"));
			break;
		case BML_FEED_ENABLE_TAG:
			ds.add(new DataStoreUint8("enabled"));
			break;
		case BML_CHANGED_RATION_TAG:
			// The signed store used for a ration change, so percent may be below zero.
			ds.add(new DataStoreInt8("percent"));
			break;
		case BML_CHANGE_DATE_TAG:
			ds.add(new DataStoreSysTime("date"));
			break;
		case BML_CALIBRATION_DATE_TAG:
			ds.add(new DataStoreSysTime("date"));
			break;
		case BML_MANUAL_MOTOR_TABLE_TAG:
			break;
		case BML_MOTOR_NUMBER_TAG:
			ds.add(new DataStoreUint8("motorNumber"));
			break;
		case BML_RAIL_TABLE_TAG:
			break;
		case BML_RAIL_NUMBER_TAG:
			ds.add(new DataStoreUint8("railNumber"));
			break;
		case BML_STORAGE_TABLE_TAG:
			break;
		case BML_STORAGE_NUMBER_TAG:
			ds.add(new DataStoreUint8("storageNumber"));
			break;
		case BML_STORAGE_NAME_TAG:
			ds.add(new DataStoreString("name"));
			break;
		case BML_STORAGE_CONTENT_TAG:
			ds.add(new DataStoreUint32("content"));
			break;
		case BML_STORAGE_CAPACITY_TAG:
			ds.add(new DataStoreUint32("capacity"));
			break;
		case BML_STORAGE_ALARM_LEVEL_TAG:
			ds.add(new DataStoreUint32("alarmLevel"));
			break;
		case BML_STORAGE_LOW_LEVEL_TAG:
			ds.add(new DataStoreUint8("alarm"));
			break;
		case BML_STORAGE_CHECK_ALARM_TAG:
			ds.add(new DataStoreUint8("checked"));
			break;
		case BML_TRAVELMAP_TABLE_TAG:
			break;
		case BML_TRAVELMAP_NUMBER_TAG:
			ds.add(new DataStoreUint8("travelmapId"));
			break;
		case BML_PLACE_NUMBER_TAG:
			ds.add(new DataStoreUint16("placeNumber"));
			break;
		case BML_PLACE_TYPE_TAG:
			ds.add(new DataStoreUint8("placeType"));
			break;
		case BML_DISPENSE_SIDE_TAG:
			ds.add(new DataStoreUint8("sideRight"));
			break;
		case BML_START_DIRECTION_TAG:
			ds.add(new DataStoreUint8("directionBackward"));
			break;
		case BML_PAUSE_TIME_TAG:
			// Pause time in seconds is uint16 here, while several other seconds fields in this
			// block, such as the dispenser calibration time, are uint8.
			ds.add(new DataStoreUint16("seconds"));
			break;
		case BML_NEW_DRIVE_SPEED_TAG:
			ds.add(new DataStoreUint8("percent"));
			break;
		case BML_DISPENSER_TABLE_TAG:
			break;
		case BML_DISPENSER_NUMBER_TAG:
			ds.add(new DataStoreUint8("dispenser"));
			break;
		case BML_DISPENSER_TYPE_TAG:
			ds.add(new DataStoreUint8("type"));
			break;
		case BML_DISPENSER_ACTIVE_TAG:
			ds.add(new DataStoreUint8("enabled"));
			break;
		case BML_DISPENSER_EXIST_TAG:
			ds.add(new DataStoreUint8("exists"));
			break;
		case BML_DISPENSER_LATEST_DIR_TAG:
			ds.add(new DataStoreUint8("latestDirection"));
			break;
		case BML_DISPENSER_CURRENT_LIMIT_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;
			
		// The three dispensed totals, today, yesterday and total, are each a single uint32 field
		// named grams.
		case BML_DISPENSED_TODAY_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
		case BML_DISPENSED_YESTERDAY_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
		case BML_DISPENSED_TOTAL_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
			
		case BML_DISPENSER_MAX_TIME_TAG:
			ds.add(new DataStoreUint16("seconds"));
			break;
		case BML_DISPENSER_AVR_CURR_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;
		case BML_DISPENSER_CALIB_TIME_TAG:
			ds.add(new DataStoreUint8("seconds"));
			break;
			
		// The left and right dispenser calibration groups mirror each other: uint16 calibration
		// weight, uint8 afterrun grams, uint8 reverse compensation in tenths of a second.
		case BML_DISPENSER_CALIB_WEIGHT_LEFT_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
		case BML_DISPENSER_AFTERRUN_LEFT_TAG:
			ds.add(new DataStoreUint8("grams"));
			break;
		case BML_DISPENSER_REVERSE_COMP_LEFT_TAG:
			ds.add(new DataStoreUint8("tenthsOfSecond"));
			break;
		case BML_DISPENSER_CALIB_WEIGHT_RIGHT_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
		case BML_DISPENSER_AFTERRUN_RIGHT_TAG:
			ds.add(new DataStoreUint8("grams"));
			break;
		case BML_DISPENSER_REVERSE_COMP_RIGHT_TAG:
			ds.add(new DataStoreUint8("tenthsOfSecond"));
			break;
		case BML_DISPENSER_AFTER_RUN_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
		case BML_DISPENSER_MAX_AFTER_RUN_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
		case BML_DISPENSER_MIN_SPEED_TAG:
			ds.add(new DataStoreUint8("percent"));
			break;
		case BML_FEEDING_SESSION_TABLE_TAG:
			break;
		case BML_FEEDING_SESSION_NUMBER_TAG:
			ds.add(new DataStoreUint8("sessionNumber"));
			break;
		// The hour and minute tags are single uint8 values. The hour and minute of one time come
		// as two separate tags, each giving a one-entry list.
		case BML_PROG_HOUR_TAG:
			ds.add(new DataStoreUint8("hour"));
			break;
		case BML_PROG_MINUTE_TAG:
			ds.add(new DataStoreUint8("minute"));
			break;
		case BML_STARTED_TODAY_HOUR_TAG:
			ds.add(new DataStoreUint8("hour"));
			break;
		case BML_STARTED_TODAY_MINUTE_TAG:
			ds.add(new DataStoreUint8("minute"));
			break;
		case BML_RETURNED_TODAY_HOUR_TAG:
			ds.add(new DataStoreUint8("hour"));
			break;
		case BML_RETURNED_TODAY_MINUTE_TAG:
			ds.add(new DataStoreUint8("minute"));
			break;
		case BML_STARTED_YESTERDAY_HOUR_TAG:
			ds.add(new DataStoreUint8("hour"));
			break;
		case BML_STARTED_YESTERDAY_MINUTE_TAG:
			ds.add(new DataStoreUint8("minute"));
			break;
		case BML_RETURNED_YESTERDAY_HOUR_TAG:
			ds.add(new DataStoreUint8("hour"));
			break;
		case BML_RETURNED_YESTERDAY_MINUTE_TAG:
			ds.add(new DataStoreUint8("minute"));
			break;
		case BML_TOTAL_DISPENSED_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
		case BML_TRANSPONDER_FLAG_TAG:
			ds.add(new DataStoreUint8("useTransponder"));
			break;
		case BML_AUTOSTART_FLAG_TAG:
			ds.add(new DataStoreUint8("autoStart"));
			break;
		case BML_BASERATION_FLAG_TAG:
			ds.add(new DataStoreUint8("useBaseRation"));
			break;
			
		case BML_STARTED_TODAY_FLAG_TAG:
			ds.add(new DataStoreUint8("sessionStarted"));
			break;
		case BML_RETURNED_TODAY_FLAG_TAG:
			ds.add(new DataStoreUint8("sessionReturned"));
			break;
		case BML_REMOTE_ALARM_FLAG_TAG:
			ds.add(new DataStoreUint8("remoteAlarm"));
			break;
			
		case BML_GENERAL_TABLE_TAG:
			break;
		case BML_WAGON_TYPE_TAG:
			ds.add(new DataStoreUint8("type"));
			break;
		case BML_LANGUAGE_CODE_TAG:
			ds.add(new DataStoreUint8("language"));
			break;
		case BML_SESSIONS_PER_DAY:
			ds.add(new DataStoreUint8("sessionsPerDay"));
			break;
		case BML_CURRENT_SESSION_TAG:
			ds.add(new DataStoreUint8("currentSession"));
			break;
		case BML_AUTO_START_WAIT_TIME_TAG:
			ds.add(new DataStoreUint8("minutes"));
			break;
		case BML_CONTRAST_LEVEL_TAG:
			ds.add(new DataStoreUint8("level"));
			break;
		// The password is held in a single uint16 store, like any other numeric parameter in this
		// table.
		case BML_PASS_WORD_TAG:
			ds.add(new DataStoreUint16("password"));
			break;
		case BML_FARM_TYPE_TAG:
			ds.add(new DataStoreUint8("farmType"));
			break;
		case BML_WEIGHT_UNIT_TAG:
			ds.add(new DataStoreUint8("unitLb"));
			break;
		case BML_DATE_FORMAT_TAG:
			ds.add(new DataStoreUint8("dateFormat"));
			break;
		case BML_CLOCK_FORMAT_TAG:
			ds.add(new DataStoreUint8("clockFormat"));
			break;
		case BML_MAX_DRIVE_TIME_TAG:
			ds.add(new DataStoreUint8("seconds"));
			break;
		case BML_DRIVE_MOTOR_MIN_SPEED_TAG:
			ds.add(new DataStoreUint8("percent"));
			break;
		case BML_TRAVELLING_SPEED_TAG:
			ds.add(new DataStoreUint8("cmPerSecond"));
			break;
		case BML_DRIVE_CURRENT_LIMIT_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;
			
		case BML_FEED_TEASER_NO_TAG:
			ds.add(new DataStoreUint16("feedId"));
			break;
		case BML_TEASER_WEIGHT_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
		case BML_MAX_WAITING_ID_TAG:
			ds.add(new DataStoreUint8("seconds"));
			break;
		case BML_CONVEYER_TIME_TAG:
			ds.add(new DataStoreUint8("seconds"));
			break;
		case BML_CONVEYER_TIME_TEASER_TAG:
			ds.add(new DataStoreUint8("seconds"));
			break;
		case BML_CONVEYER_CURRENT_LIMIT_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;
			
		case BML_CALIBRATION_WEIGHT_OLD_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;
		case BML_CALIBRATION_VALUE_TAG:
			ds.add(new DataStoreUint16("calibrationValue"));
			break;
		case BML_PERCENT_PROFILE_TAG:
			ds.add(new DataStoreUint8("percentProfile"));
			break;
		case BML_TOTAL_TRAVEL_SECONDS_TAG:
			ds.add(new DataStoreUint32("seconds"));
			break;
			
			
			
		case BML_WAGON_NAME_TAG:
			ds.add(new DataStoreString("name"));
			break;
		case BML_FARM_NAME_TAG:
			ds.add(new DataStoreString("name"));
			break;
		case BML_LATEST_START_TIME_DAY_TAG:
			ds.add(new DataStoreUint8("day"));
			break;
		case BML_LATEST_START_TIME_HOUR_TAG:
			ds.add(new DataStoreUint8("hour"));
			break;
		case BML_LATEST_START_TIME_MINUTE_TAG:
			ds.add(new DataStoreUint8("minute"));
			break;
		case BML_COW_FENDER_TAG:
			ds.add(new DataStoreUint8("mode"));
			break;
		case BML_STRING_ENABLE_TAG:
			ds.add(new DataStoreUint8("show"));
			break;
		case BML_GROUP_FEED_ENABLE_TAG:
			ds.add(new DataStoreUint8("show"));
			break;
		case BML_BASE_RATION_ENABLE_TAG:
			ds.add(new DataStoreUint8("show"));
			break;
		case BML_TRANSPONDER_ENABLE_TAG:
			ds.add(new DataStoreUint8("show"));
			break;
		case BML_FEED_PARAMETER:
			ds.add(new DataStoreUint8("feedNo"));
			break;
		case BML_NAME:
			// 20 is the count from [char:name:20], passed to DataStoreChar. The name is one list
			// entry.
			ds.add(new DataStoreChar("name", 20));
			break;
		case BML_DRYMATTER:
			ds.add(new DataStoreUint8("percentage"));
			break;
		case BML_STORAGE:
			ds.add(new DataStoreUint8("storageNo"));
			ds.add(new DataStoreUint8("feedNumber"));
			break;
		case BML_SENSOR_NUMBER_TAG:
			ds.add(new DataStoreUint8("number"));
			break;
		case BML_OUTPORT_ENABLE_TAG:
			ds.add(new DataStoreUint8("enabled"));
			break;
		case BML_OUTPORT_DIRECTION_TAG:
			ds.add(new DataStoreUint8("directionRight"));
			break;
		case BML_PHYSICALTOPOLOGY:
			break;
		case BML_SHOW_LBS:
			ds.add(new DataStoreUint8("showLbs"));
			break;
		case BML_CAN_NODE:
			ds.add(new DataStoreUint8("nodeId"));
			break;
		case BML_BT_Node:
			// The count of 6 here differs from the 12 used by the MNMI Bluetooth tags and the 16
			// of BML_BT_ADDRESS. Each case follows its own bracket.
			ds.add(new DataStoreChar("blueToothAddress", 6));
			break;
		case BML_DEVICE_INFO:
			ds.add(new DataStoreString("deviceName"));
			break;
		// Two string stores before the uint16, so hardwareVersion sits at index 2. The software
		// and boot software cases below keep productId as a string but follow it with a uint32
		// version.
		case BML_HARDWARE_INFORMATION:
			ds.add(new DataStoreString("productId"));
			ds.add(new DataStoreString("productionCode"));
			ds.add(new DataStoreUint16("hardwareVersion"));
			break;
		case BML_SOFTWARE_INFORMATION:
			ds.add(new DataStoreString("productId"));
			ds.add(new DataStoreUint32("softwareVersion"));
			break;
		case BML_BOOT_SOFTWARE_INFORMATION:
			ds.add(new DataStoreString("productId"));
			ds.add(new DataStoreUint32("softwareVersion"));
			break;

		case BML_GROUP_NUMBER_TAG:
			ds.add(new DataStoreUint8("groupNumber"));
			break;
		case BML_BACKUP_DATE_TAG:
			ds.add(new DataStoreSysTime("date"));
			break;
		case BML_CHANGE_DIRECTION_TAG:
			ds.add(new DataStoreUint8("changeDirection"));
			break;
		case BML_STRING_TIME_TAG:
			ds.add(new DataStoreUint16("seconds"));
			break;
				
		case BML_PLACE_GROUP_TAG:
			ds.add(new DataStoreUint8("groupnumber"));
			break;
		// A uint32 deltaSeconds followed by a uint8 factor, so the list has two entries of
		// different widths.
		case BML_TIME_DELTA:
			ds.add(new DataStoreUint32("deltaSeconds"));
			ds.add(new DataStoreUint8("factor"));
			break;
		case BML_GROUP_FEED_RECORD:
			ds.add(new DataStoreUint32("groupNo"));
			ds.add(new DataStoreUint8("feedNo"));
			ds.add(new DataStoreUint32("consumed"));
			ds.add(new DataStoreSysTime("dateTime"));
			break;
		case BML_REG_BLOCK_MODE:
			ds.add(new DataStoreUint8("alwaysOn"));
			break;
		case BML_CONSUMED_TODAY_GROUP_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
		case BML_CONSUMED_YESTERDAY_GROUP_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
		case BML_CALIBRATION_VALUE_TAG_0:
			ds.add(new DataStoreUint16("calibrationValue"));
			break;
		case BML_CALIBRATION_VALUE_TAG_1:
			ds.add(new DataStoreUint16("calibrationValue"));
			break;
		case BML_MEASURED_STRING_TIME_TAG:
			ds.add(new DataStoreUint16("seconds"));
			break;
		case BML_CALIBRATION_WEIGHT_TAG:
			ds.add(new DataStoreUint32("grams"));
			break;
		case BML_DELETED_ANIMALS:
			ds.add(new DataStoreUint8("deleteAll"));
			break;
		// Four uint16 stores for the cow properties, in the order expectedYield, lowLimitYield,
		// statusFlag, userMsgCode.
		case BML_COW_PROPERTIES:
			ds.add(new DataStoreUint16("expectedYield"));
			ds.add(new DataStoreUint16("lowLimitYield"));
			ds.add(new DataStoreUint16("statusFlag"));
			ds.add(new DataStoreUint16("userMsgCode"));
			break;
		case BML_LAST_UPDATE_NO:
			ds.add(new DataStoreUint32("updateNumber"));
			break;
		// The time is a plain uint32 here, not a sysTime, followed by a uint16 offset and a uint8
		// direction, which makes three entries.
		case BML_SYSTEM_TIME:
			ds.add(new DataStoreUint32("time"));
			ds.add(new DataStoreUint16("offset"));
			ds.add(new DataStoreUint8("offsetDirection"));
			break;
		case BML_USE_SESSION_TIME_SLOT:
			ds.add(new DataStoreUint8("flag"));
			break;
		case BML_SESSION_TIME_SLOT:
			ds.add(new DataStoreUint8("sessionNo"));
			ds.add(new DataStoreUint8("startHour"));
			ds.add(new DataStoreUint8("endHour"));
			break;
		case BML_DEVICE_INFO_FILE:
			break;
		case BML_DEVICE_INFO_ACTIVE_APPL:
			ds.add(new DataStoreUint8("activeApplication"));
			break;
		case BML_DEVICE_INFO_APPL_PARAMS:
			ds.add(new DataStoreUint8("applicationNo"));
			break;
		// The end marker still gets one uint8 store, so its list has size one and never comes back
		// empty.
		case BML_END_TAG:
			ds.add(new DataStoreUint8("dummyByte"));
			break;
		// The start marker's single field is a uint16 tag number, wide enough for ids above 255
		// such as the MNMI range.
		case BML_START_TAG:
			ds.add(new DataStoreUint16("tagNumber"));
			break;
		case BML_DEVICE_INFO_APPL_NAME:
			ds.add(new DataStoreUint32("applicationName"));
			break;
		// Three uint8 version parts and then a uint16 buildNo, four entries, so the build number
		// is the only two-byte field.
		case BML_DEVICE_INFO_APPL_VERSION:
			ds.add(new DataStoreUint8("majorVersion"));
			ds.add(new DataStoreUint8("minorVersion"));
			ds.add(new DataStoreUint8("patchNumber"));
			ds.add(new DataStoreUint16("buildNo"));
			break;
		case BML_DEVICE_INFO_APPL_TEXTNAME:
			// The count 10 comes from [char:textName:10] and is passed to DataStoreChar as one
			// entry.
			ds.add(new DataStoreChar("textName", 10));
			break;
		case BML_DEVICE_INFO_START_ADR:
			ds.add(new DataStoreUint32("startAddress"));
			break;
		case BML_DEVICE_INFO_APPL_LENGTH:
			ds.add(new DataStoreUint32("applicationLength"));
			break;
		case BML_DEVICE_INFO_APPL_CHECKSUM:
			ds.add(new DataStoreUint16("checksum"));
			break;
		case BML_DEVICE_INFO_OBD:
			break;
		case BML_DEVICE_INFO_OBD_PART:
			ds.add(new DataStoreUint16("obdPart"));
			break;
		case BML_DEVICE_INFO_OBD_ENTRY:
			// A single blob field, so the list has one entry.
			ds.add(new DataStoreBlob("rawContentsOfEntry"));
			break;
		case BML_DEVICE_INFO_DEVICE_ID:
			ds.add(new DataStoreUint8("deviceId"));
			break;
		case BML_DEVICE_INFO_DEVICE_TYPE:
			ds.add(new DataStoreUint8("deviceType"));
			break;
		case BML_MILKREPORT_NUMBER:
			ds.add(new DataStoreUint32("milkReportNumber"));
			ds.add(new DataStoreUint16("muInstance"));
			break;
		case BML_MILKING_HW_PARAMETERS:
			break;
		case BML_MILKMETER_TYPE:	
			ds.add(new DataStoreUint8("milkMeterType"));
			break;
		case BML_REG_BLOCK_TYPE:
			ds.add(new DataStoreUint8("regBlockType"));
			break;
		case BML_USE_FLOW_VACUUM_COMPENSATION:
			ds.add(new DataStoreUint8("useFlowVacuumCompensation"));
			break;
		case BML_MILK_METER_CALIBRATION_FACTOR:
			ds.add(new DataStoreUint16("milkMeterCalibrationFactor"));
			break;
		case BML_HIGH_FLOW_DELAY:
			ds.add(new DataStoreUint16("highFlowDelay"));
			break;
		case BML_MILKING_UNIT_STANDALONE:
			ds.add(new DataStoreUint8("standAlone"));
			break;
		case BML_DEVICE_INFO_DEVICE_NAME:
			ds.add(new DataStoreString("deviceName"));
			break;
		// The read request carries no data, only its address and dataSize, while the write request
		// below adds a blob data as the sixth entry.
		case BML_MNMI_READ_OD:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreUint8("nodeId"));
			ds.add(new DataStoreUint16("index"));
			ds.add(new DataStoreUint8("subIndex"));
			ds.add(new DataStoreUint32("dataSize"));
			break;
		// Seven entries: bool success is at index 1, between dlibDeviceNumber and nodeId, and blob
		// data is last at index 6.
		case BML_MNMI_READ_OD_RSP:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreBool("success"));
			ds.add(new DataStoreUint8("nodeId"));
			ds.add(new DataStoreUint16("index"));
			ds.add(new DataStoreUint8("subIndex"));
			ds.add(new DataStoreUint32("dataSize"));
			ds.add(new DataStoreBlob("data"));
			break;
		case BML_MNMI_WRITE_OD:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreUint8("nodeId"));
			ds.add(new DataStoreUint16("index"));
			ds.add(new DataStoreUint8("subIndex"));
			ds.add(new DataStoreUint32("dataSize"));
			ds.add(new DataStoreBlob("data"));
			break;
		// The write response drops dataSize and data and keeps the address with bool success at
		// index 1, for five entries.
		case BML_MNMI_WRITE_OD_RSP:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreBool("success"));
			ds.add(new DataStoreUint8("nodeId"));
			ds.add(new DataStoreUint16("index"));
			ds.add(new DataStoreUint8("subIndex"));
			break;
		// The request falls through to its response case, so both [] tags share one break and both
		// return an empty list.
		case BML_MNMI_ACTIVATE_CONFIGURATION:
		case BML_MNMI_ACTIVATE_CONFIGURATION_RSP:
			break;
		case BML_MNMI_BT_ADDRESS:
			// 12 is the count from the bracket; the same 12 appears in the BT_CONNECT, BT_DEVICE,
			// GET_BT_INFO_RSP and MUG_BINDING_ENTRY cases below.
			ds.add(new DataStoreChar("blueToothAddress", 12));
			break;
		// Three entries of three kinds: uint8 device number, a 12-character address and bool
		// persistentConnect.
		case BML_MNMI_BT_CONNECT:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreChar("bluetoothAddress", 12));
			ds.add(new DataStoreBool("persistentConnect"));
			break;
		case BML_MNMI_BT_DEVICE:
			ds.add(new DataStoreChar("blueToothAddress", 12));
			ds.add(new DataStoreString("friendlyName"));
			break;
		case BML_MNMI_GET_BT_CONNECT_TABLE:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;
		// Most MNMI responses start with bool trueIfSuccess at index 0 followed by the uint8
		// device number. Their requests carry the device number alone.
		case BML_MNMI_GET_BT_CONNECT_TABLE_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			break;
		case BML_MNMI_GET_BT_INFO:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;
		case BML_MNMI_GET_BT_INFO_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			ds.add(new DataStoreChar("btAddress", 12));
			ds.add(new DataStoreString("btFriendlyName"));
			break;
		case BML_MNMI_GET_DEVICE_NAME:
			break;
		case BML_MNMI_GET_DEVICE_NAME_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreString("deviceName"));
			break;
		case BML_MNMI_GET_DLIB_TABLE:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;
		// tableSize is a uint16 store placed before the tableData blob. This method sets no link
		// between the two; they are simply entries 2 and 3.
		case BML_MNMI_GET_DLIB_TABLE_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			ds.add(new DataStoreUint16("tableSize"));
			ds.add(new DataStoreBlob("tableData"));
			break;
		case BML_MNMI_GET_PRODUCT_INFO:
			break;
		case BML_MNMI_GET_PRODUCT_INFO_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			break;
		case BML_MNMI_INSTANCE:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreUint16("instance"));
			break;
		case BML_MNMI_INSTRUCTIONS:
			break;
		case BML_MNMI_MUG_BINDING_ENTRY:
			ds.add(new DataStoreUint16("mugInstance"));
			ds.add(new DataStoreChar("btAddress", 12));
			break;
		case BML_MNMI_SCAN_BT_DEVICES:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;
		case BML_MNMI_SCAN_BT_DEVICES_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			break;
		case BML_MNMI_SET_BT_CONNECT_TABLE:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;
		case BML_MNMI_SET_BT_CONNECT_TABLE_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			break;
		case BML_MNMI_SET_DEVICE_NAME:
			ds.add(new DataStoreString("name"));
			break;
		case BML_MNMI_SET_DEVICE_NAME_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			break;
		// The set request carries the same tableSize/tableData pair as the get response, after the
		// uint8 device number.
		case BML_MNMI_SET_DLIB_TABLE:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			ds.add(new DataStoreUint16("tableSize"));
			ds.add(new DataStoreBlob("tableData"));
			break;
		case BML_MNMI_SET_DLIB_TABLE_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;
		case BML_MNMI_SET_WPU_MUG_INFO:
			break;
		case BML_MNMI_SET_WPU_MUG_INFO_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			break;
		case BML_MNMI_GET_WPU_MUG_INFO:
			break;
		case BML_MNMI_GET_WPU_MUG_INFO_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			break;
		case BML_MNMI_RESPONSES:
			break;
		// Ten entries: nine uint16 timings and then uint8 activeMode, last at index 9.
		case BML_BACKFLUSH_PARAMETERS:
			ds.add(new DataStoreUint16("startDelay"));
			ds.add(new DataStoreUint16("milkSweepTime"));
			ds.add(new DataStoreUint16("milkRinseTime"));
			ds.add(new DataStoreUint16("sanitizerDispensingTime"));
			ds.add(new DataStoreUint16("sanitizerDeliveryTime"));
			ds.add(new DataStoreUint16("pauseForContactTime"));
			ds.add(new DataStoreUint16("rinseTime"));
			ds.add(new DataStoreUint16("sweepTime"));
			ds.add(new DataStoreUint16("drainTime"));
			ds.add(new DataStoreUint8("activeMode"));
			break;
		// Thirteen entries: a uint32 startupTime first, the uint8 clawDropEnabled third, and
		// eleven uint16 timings filling the rest.
		case BML_POST_DIP_PARAMETERS:
			ds.add(new DataStoreUint32("startupTime"));
			ds.add(new DataStoreUint16("retractDelay"));
			ds.add(new DataStoreUint8("clawDropEnabled"));
			ds.add(new DataStoreUint16("clawDropDelay"));
			ds.add(new DataStoreUint16("vacuumShutOffDelay"));
			ds.add(new DataStoreUint16("preBlowTime"));
			ds.add(new DataStoreUint16("sanitizerDelay"));
			ds.add(new DataStoreUint16("sanitizerDispeningTime"));
			ds.add(new DataStoreUint16("sanitizerDeliveryTime"));
			ds.add(new DataStoreUint16("rinseDelay"));
			ds.add(new DataStoreUint16("rinseTime"));
			ds.add(new DataStoreUint16("divertResetDelay"));
			ds.add(new DataStoreUint16("airBlowOutTime"));
			break;

		// File length is a single uint32 named bytes, and the checksum just below is a single
		// uint16.
		case BML_FILE_LENGTH_TAG:
			ds.add(new DataStoreUint32("bytes"));
			break;
		
		case BML_CHECKSUM_TAG:
			ds.add(new DataStoreUint16("crc16"));
			break;

		// Three entries: uint16 eventId, uint32 data and sysTime time. EVENT_WITH_DATA_2 keeps the
		// first two only.
		case BML_EVENT_WITH_DATA:
			ds.add(new DataStoreUint16("eventId"));
			ds.add(new DataStoreUint32("data"));
			ds.add(new DataStoreSysTime("time"));
			break;

case BML_SMART_ID_CONFIG:
			ds.add(new DataStoreUint8("smartIdConfig"));
			break;

case BML_BLOOD_REMOVAL_LEVEL:
			ds.add(new DataStoreUint8("bloodRemovalLevel"));
			break;

case BML_MNMI_GET_SW_LOAD_STATUS:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;

// The software load status response has a bool first and the device number second, like most MNMI
// responses.
case BML_MNMI_GET_SW_LOAD_STATUS_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;

// Per node, a uint8 nodeId and a uint8 errorCode make the two entries.
case BML_MNMI_SW_LOAD_STATUS:
			ds.add(new DataStoreUint8("nodeId"));
			ds.add(new DataStoreUint8("errorCode"));
			break;

case BML_MNMI_SET_SW_LOAD_DEVICES:
			ds.add(new DataStoreUint8("dlibDeviceNumber"));
			break;

case BML_MNMI_SW_LOAD_DEVICE:
			ds.add(new DataStoreUint8("nodeId"));
			break;

case BML_MNMI_SET_SW_LOAD_DEVICES_RSP:
			ds.add(new DataStoreBool("trueIfSuccess"));
			ds.add(new DataStoreUint8("dlibDeviceNo"));
			break;
// The config request is [] and returns an empty list, while its response holds one bool.
case BML_MNMI_CONFIG_REQ:
	break;

case BML_MNMI_CONFIG_RSP:
	ds.add(new DataStoreBool("trueIfOkToConfigure"));
	break;
case BML_SAMPLED_SYS_VAC:
	ds.add(new DataStoreUint16("hPa"));
	break;
case BML_MNMI_SET_SERVICE_MODE:
	ds.add(new DataStoreBool("trueIfServiceMode"));
	break;
case BML_MNMI_SET_SERVICE_MODE_RSP:
	break;
// The four load cell cases use the literal name noDefinedName: uint16 for the two tares, uint8 for
// the two offsets.
case BML_LOAD_CELL_TARE_0_TAG:
			ds.add(new DataStoreUint16("noDefinedName"));
			break;

case BML_LOAD_CELL_TARE_1_TAG:
			ds.add(new DataStoreUint16("noDefinedName"));
			break;

case BML_LOAD_CELL_OFFSET_0_TAG:
			ds.add(new DataStoreUint8("noDefinedName"));
			break;

case BML_LOAD_CELL_OFFSET_1_TAG:
			ds.add(new DataStoreUint8("noDefinedName"));
			break;

// The four motor current cases each hold a single uint8 named tenthsOfAmp, like the other current
// limits in the feed wagon block.
case BML_MAX_CURRENT_BOTTOM_MAT_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;

case BML_AVG_CURRENT_BOTTOM_MAT_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;

case BML_MAX_CURRENT_ROLLERS_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;

case BML_AVG_CURRENT_ROLLERS_TAG:
			ds.add(new DataStoreUint8("tenthsOfAmp"));
			break;

case BML_STRING_COMPENSATION_TAG:
			ds.add(new DataStoreUint16("value"));
			break;

case BML_MIN_STRING_VALUE_TAG:
			ds.add(new DataStoreUint16("value"));
			break;

case BML_START_FLOW_TAG:
	ds.add(new DataStoreUint16("gramsPerSecond"));
	break;

case BML_FEEDING_ALARM_LEVEL_TAG:
			ds.add(new DataStoreUint16("grams"));
			break;

case BML_REG_PAR_TABLE_TAG:
			break;

// The regulator model and regulator parameter tags both use noDefinedName but differ in width,
// uint8 against uint32.
case BML_REGULATOR_MODEL_TAG:
			ds.add(new DataStoreUint8("noDefinedName"));
			break;

case BML_REGULATOR_PARAM_TAG:
			ds.add(new DataStoreUint32("noDefinedName"));
			break;

case BML_DEVICE_INFO_CAPABILITES:
			ds.add(new DataStoreUint32("noDefinedName"));
			break;

case BML_DEVICE_INFO_BOOT_PRODUCT_CODE:
			ds.add(new DataStoreUint32("productCode"));
			break;

case BML_DEVICE_INFO_BOOT_PRODUCT_VERSION:
			ds.add(new DataStoreUint32("productVersion"));
			break;
 // QUERY and QUERY_RESP are [] and give empty lists. SELECT_DATA carries the three uint32 values
 // id, updateNo and mask.
 case BML_QUERY:
		 break;
 case BML_QUERY_RESP:
		 break;
 case BML_SELECT_DATA:
		ds.add(new DataStoreUint32("id"));
		ds.add(new DataStoreUint32("updateNo"));
		ds.add(new DataStoreUint32("mask"));
		break;
 case BML_ZONE:
		 ds.add(new DataStoreUint16("zoneId"));
		 break;
 case BML_FEEDWAGON_CONFIG_DATA:
		 break;
 case BML_BASE_RATION_FEED_NO:
		 ds.add(new DataStoreUint16("feedId"));
		 break;
 case BML_DISPENSER_RECORD:
		 ds.add(new DataStoreUint8("dispenserNo"));
		 break;
 case BML_TRAVELMAP_ID_LIST:
		 break;
 case BML_TRAVELMAP_ID:
		 ds.add(new DataStoreUint16("travelmapId"));
		 break;
 case BML_FEEDINGPROFILE_ID_LIST:
		 break;
 case BML_FEEDINGPROFILE_ID:
		 ds.add(new DataStoreUint16("feedingProfileId"));
		 break;
 case BML_MILKING_UNIT_DEFAULT_ZONES:
		 break;

// Four entries of three widths: uint16 areaId, uint32 animalNo, uint16 animalCount and sysTime
// updateTime.
case BML_ANIMAL_PLACEMENT_RECORD:
	 ds.add(new DataStoreUint16("areaId"));
	 ds.add(new DataStoreUint32("animalNo"));
	 ds.add(new DataStoreUint16("animalCount"));
	 ds.add(new DataStoreSysTime("updateTime"));
	 break;
// Seven entries: uint8 device number, uint32 scanPeriod, three uint16 settings, and two uint32
// values at indices 5 and 6.
case BML_MNMI_SET_LSS_PARAMETERS:
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	ds.add(new DataStoreUint32("scanPeriod"));
	ds.add(new DataStoreUint16("identifyInterval"));
	ds.add(new DataStoreUint16("verifyInterval"));
	ds.add(new DataStoreUint16("retries"));
	ds.add(new DataStoreUint32("processDelay"));
	ds.add(new DataStoreUint32("confirmTimeout"));
	break;
// success is built as DataStoreUint8 here, as its bracket says, not DataStoreBool. The same holds
// for the other LSS and CAN node responses below.
case BML_MNMI_SET_LSS_PARAMETERS_RSP:
	ds.add(new DataStoreUint8("success"));
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
case BML_MNMI_GET_CAN_NODES:
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
case BML_MNMI_GET_CAN_NODES_RSP:
	ds.add(new DataStoreUint8("success"));
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
// Six entries: two uint8 values, nodeId and status, then four uint32 identity fields.
case BML_MNMI_CAN_NODE:
	ds.add(new DataStoreUint8("nodeId"));
	ds.add(new DataStoreUint8("status"));
	ds.add(new DataStoreUint32("vendorId"));
	ds.add(new DataStoreUint32("productCode"));
	ds.add(new DataStoreUint32("revisionNr"));
	ds.add(new DataStoreUint32("serialNr"));
	break;
case BML_MNMI_SET_CAN_PRODUCTS:
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
case BML_MNMI_CAN_PRODUCT:
	ds.add(new DataStoreUint32("vendorId"));
	ds.add(new DataStoreUint32("productCode"));
	break;
case BML_MNMI_SET_CAN_PRODUCTS_RSP:
	ds.add(new DataStoreUint8("success"));
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
// The delete request names a node by the four uint32 identity fields after the uint8 device
// number, which makes five entries and no nodeId.
case BML_MNMI_DELETE_CAN_NODE:
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	ds.add(new DataStoreUint32("vendorId"));
	ds.add(new DataStoreUint32("productCode"));
	ds.add(new DataStoreUint32("revisionNr"));
	ds.add(new DataStoreUint32("serialNr"));
	break;
case BML_MNMI_DELETE_CAN_NODE_RSP:
	ds.add(new DataStoreUint8("success"));
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
case BML_MNMI_DELETE_ALL_CAN_NODES:
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;
case BML_MNMI_DELETE_ALL_CAN_NODES_RSP:
	ds.add(new DataStoreUint8("success"));
	ds.add(new DataStoreUint8("dlibDeviceNumber"));
	break;

case BML_FW_TRAVELMAP:
	ds.add(new	DataStoreUint16("travelMapNumber")); //uint16:travelMapNumber
	break;
// Every FW position case starts with the uint16 markerNo at index 0. The fields after it differ
// per marker kind.
case BML_FW_HOME_POS:
	ds.add(new	DataStoreUint16("markerNo"));//uint16:markerNo
	ds.add(new	DataStoreUint8("startDirection"));//uint8:startDirection
	ds.add(new	DataStoreUint8("dispenseSide"));//uint8:dispenseSide
	break;
case BML_FW_ANIMAL_POS:
	ds.add(new	DataStoreUint16("markerNo"));//uint16:markerNo
	ds.add(new	DataStoreUint16("areaId"));//uint16:areaId
	ds.add(new	DataStoreUint8("dispenseSide"));//uint8:dispenseSide
	ds.add(new	DataStoreUint8("changeDirection"));//uint8:changeDirection
	ds.add(new	DataStoreUint8("useTransponder"));//uint8:useTransponder
	break;
case BML_FW_STRING_START_POS:
	ds.add(new	DataStoreUint16("markerNo"));//uint16:markerNo
	ds.add(new	DataStoreUint16("zoneId"));//uint16:zoneId
	ds.add(new	DataStoreUint16("stringLength"));//uint16:stringLength
	ds.add(new	DataStoreUint8("dispenseSide"));//uint8:dispenseSide
	ds.add(new	DataStoreUint8("changeDirection"));//uint8:changeDirection
	break;
case BML_FW_STRING_STOP_POS:
	ds.add(new	DataStoreUint16("markerNo"));//uint16:markerNo
	ds.add(new	DataStoreUint8("changeDirection"));//uint8:changeDirection
	break;
case BML_FW_PASS_POS:
	ds.add(new	DataStoreUint16("markerNo"));//uint16:markerNo
	ds.add(new	DataStoreUint8("newSpeed"));//uint8:newSpeed
	ds.add(new	DataStoreUint8("changeDirection"));//uint8:changeDirection
	ds.add(new	DataStoreUint8("markerType"));//uint8:markerType
	break;
// The pause marker has the most fields of the FW position cases: six, the uint16 markerNo and
// timeInSeconds followed by four uint8 settings.
case BML_FW_PAUSE_POS:
	ds.add(new	DataStoreUint16("markerNo"));//uint16:markerNo
	ds.add(new	DataStoreUint16("timeInSeconds"));//uint16:timeInSeconds
	ds.add(new	DataStoreUint8("sensor"));//uint8:sensor
	ds.add(new	DataStoreUint8("changeDirection"));//uint8:changeDirection
	ds.add(new	DataStoreUint8("outportDirection"));//uint8:outportDirection
	ds.add(new	DataStoreUint8("setOutport"));//uint8:setOutport
	break;

case BML_START_SCHEDULE_TAG:
	ds.add(new	DataStoreUint8("sessionsPerDay"));//uint8:sessionsPerDay
	break;
// Six entries with sysTime startTime at index 2. FEEDING_SESSION2 below drops startTime, so its
// flags sit one index earlier.
case BML_FEEDING_SESSION:
	ds.add(new  DataStoreUint16("sessionId"));//uint16:sessionId
	ds.add(new	DataStoreUint16("travelMapNumber"));//uint16:travelMapNumber
	ds.add(new  DataStoreSysTime("startTime"));//sysTime:startTime
	ds.add(new  DataStoreUint8("useTransponder"));//uint8:useTransponder
	ds.add(new  DataStoreUint8("autoStart"));//uint8:autoStart
	ds.add(new  DataStoreUint8("useBaseRation"));//uint8:useBaseRation
	break;
case BML_ANIMAL_PLACEMENT:
	break;
case BML_AREA:
	ds.add(new  DataStoreUint16("areaId"));//uint16:areaId
	break;
case BML_AREA_TABLE:
	break;
case BML_ZONE_CONFIGURATION:
	break;
case BML_MILKING_POINT_INSTANCE:
	ds.add(new  DataStoreUint16("milkingPointInstance"));//uint16: milkingPointInstance
	break;
case BML_MILKING_END_STATUS:
	ds.add(new  DataStoreUint16("milkingEndStatus"));//uint16: milkingEndStatus
	break;
case BML_ANIMAL_COUNT:
	ds.add(new  DataStoreUint32("numberOfAnimals"));//uint32:numberOfAnimals
	break;
case BML_UTC_TIME:
	ds.add(new  DataStoreSysTime("utcTime"));//sysTime:utcTime
	break;
// The uint8 session number comes before the sysTime datetime, which makes two entries.
case BML_FEED_REPORT:
	ds.add(new	DataStoreUint8("feedSessionNumber")); //uint8:feedSessionNumber
	ds.add(new	DataStoreSysTime("datetime"));//sysTime:datetime
	break;
case BML_ZONE_LIST:
	break;
// The profile number is uint16 while the session count is uint8, which makes two entries.
case BML_FEED_PROFILE:
	ds.add(new	DataStoreUint16("profileNumber"));//uint16:profileNumber
	ds.add(new  DataStoreUint8("numberOfFeedSessions"));//uint8:numberOfFeedSessions
	break;
case BML_FEED_ID:
	ds.add(new DataStoreUint16("feedId"));//uint16:feedId
	break;
case BML_FEED_SESSION:
	ds.add(new DataStoreUint8("sessionNumber")); //uint8:sessionNumber
	ds.add(new DataStoreUint8("percentage"));//uint8:percentage
	break;
case BML_FEED_DATA:
	break;
case BML_FEED_RECORD_TAG:
	ds.add(new	DataStoreUint16("feedId"));//uint16:feedId
	break;
// Two uint16 entries, storageId before feedId.
case BML_STORAGE_RECORD_TAG:
	ds.add(new	DataStoreUint16("storageId"));//uint16:storageId
	ds.add(new	DataStoreUint16("feedId"));//uint16:feedId
	break;
// The uint16 travelMapNumber sits between two uint8 values, so the list widths run 1, 2, 1 bytes.
case BML_SESSION_REPORT:
	ds.add(new	DataStoreUint8("sessionNo"));//uint8:sessionNo
	ds.add(new	DataStoreUint16("travelMapNumber"));//uint16:travelMapNumber
	ds.add(new	DataStoreUint8("completionStatus"));//uint8:completionStatus
	break;
case BML_MAX_ANIMAL_COUNT:
	ds.add(new	DataStoreUint16("maxCount"));//uint16:maxCount
	break;

case BML_FW_PASS_TYPE:
	ds.add(new	DataStoreUint8("markerType"));//uint8:markerType
	break;
case BML_FARM:
	break;
case BML_DEVICES:
	break;
// The uri is the only string field among these device tags. The version tags just below each hold
// a single uint32 named version.
case BML_LINK:
	ds.add(new	DataStoreString("uri"));//string :uri
	break;
case BML_FW:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_WU:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_SYSTEMCONTROLLER:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_MU:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_APPLICATION:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_PRODUCTNUMBER:
	ds.add(new	DataStoreUint32("number"));//uint32:number
	break;
case BML_PRODUCTIONCODE:
	ds.add(new	DataStoreUint32("code"));//uint32:code
	break;
case BML_SEBA:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_NODEID:
	ds.add(new	DataStoreUint32("id"));//uint32:id
	break;
// 32 is the count from [char:name:32] and is passed to DataStoreChar.
case BML_DEVICENAME:
	ds.add(new	DataStoreChar("name",32));//char:name : 32
	break;
case BML_HOSTNAME:
	ds.add(new	DataStoreString("name"));//string:name
	break;
// Two fixed char runs with different counts: 16 for the address and 32 for the friendly name.
case BML_BT_ADDRESS:
	ds.add(new	DataStoreChar("bTAddress", 16));//char:bTAddress : 16
	ds.add(new	DataStoreChar("friendlyName", 32));//char:friendlyName : 32
	break;

case BML_MM:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_CONNECTION_TABLE:
	break;
case BML_MC:
	ds.add(new	DataStoreUint32("version"));//uint32:version
	break;
case BML_CONFIGURATION:
	break;
// Five entries with the bool isEnabled at index 3, between the uint32 interfaceId and the uint16
// localInstanceId.
case BML_DLIB_ENTRY:
	ds.add(new	DataStoreUint8("deviceNo"));//uint8:deviceNo
	ds.add(new	DataStoreUint16("globalInstanceId"));//uint16:globalInstanceId
	ds.add(new	DataStoreUint32("interfaceId"));//uint32:interfaceId
	ds.add(new	DataStoreBool("isEnabled"));//bool:isEnabled
	ds.add(new	DataStoreUint16("localInstanceId"));//uint16:localInstanceId
	break;
case BML_ZONE_RATIONS:
	break;
// Thirteen entries: four uint32 codes, uint8 severity at index 4, six more uint32 values, and two
// sysTime stores last at indices 11 and 12.
case BML_SYSTEM_ALARM:
	ds.add(new	DataStoreUint32("creatorId"));//uint32:creatorId
	ds.add(new	DataStoreUint32("creatorType"));//uint32:creatorType
	ds.add(new	DataStoreUint32("majorCode"));//uint32:majorCode
	ds.add(new	DataStoreUint32("minorCode"));//uint32:minorCode
	ds.add(new	DataStoreUint8("severity"));//uint8:severity
	ds.add(new	DataStoreUint32("sourceId"));//uint32:sourceId
	ds.add(new	DataStoreUint32("sourceType"));//uint32:sourceType
	ds.add(new	DataStoreUint32("supportingData1"));//uint32:supportingData1
	ds.add(new	DataStoreUint32("supportingData2"));//uint32:supportingData2
	ds.add(new	DataStoreUint32("supportingData3"));//uint32:supportingData3
	ds.add(new	DataStoreUint32("supportingData4"));//uint32:supportingData4
	ds.add(new	DataStoreSysTime("timeCreated"));//sysTime:timeCreated
	ds.add(new	DataStoreSysTime("timeOccurred"));//sysTime:timeOccurred
	break;
case BML_SYSTEM_ALARM_LIST:
	break;
// Three uint16 entry counts. STORED_ROUTING_TABLE below adds a fourth, pathCollectingEntries.
case BML_MNMI_SET_ROUTER_CONFIGURATION:
	ds.add(new  DataStoreUint16("shortMessageEntries"));//uint16: shortMessageEntries
	ds.add(new  DataStoreUint16("messageEntries"));//uint16: messageEntries
	ds.add(new  DataStoreUint16("sourceRoutedEntries"));//uint16: sourceRoutedEntries
	break;
case BML_MNMI_SET_ROUTER_CONFIGURATION_RSP:
	ds.add(new DataStoreBool("succesful"));//bool:succesful
	break;
// The plain entry ends in a uint8 destination. The source based and path collection entries
// further down keep uint32 id and mask but end in source or dest instead.
case BML_ROUTING_TABLE_ENTRY:
	ds.add(new DataStoreUint32("id"));//uint32:id
	ds.add(new DataStoreUint32("mask"));//uint32:mask
	ds.add(new DataStoreUint8("destination"));//uint8:destination
	break;
case BML_ROUTING_TABLE_SHORT_MESSAGES:
	break;
case BML_ROUTING_TABLE_LONG_MESSAGES:
	break;
case BML_ROUTING_TABLE:
	break;
case BML_STORED_ROUTING_TABLE:
	ds.add(new  DataStoreUint16("shortMessageEntries"));//uint16: shortMessageEntries
	ds.add(new  DataStoreUint16("messageEntries"));//uint16: messageEntries
	ds.add(new  DataStoreUint16("sourceRoutedEntries"));//uint16: sourceRoutedEntries
	ds.add(new  DataStoreUint16("pathCollectingEntries"));//uint16: pathCollectingEntries
	break;
case BML_FEED_RATION:
	ds.add(new DataStoreUint16("feedId"));//uint16:feedId
	ds.add(new DataStoreUint32("ration"));//uint32:ration
	break;
// DataStoreInt16 makes these PWM speed percentages signed, the only two-byte signed fields apart
// from the PCB temperatures further down.
case BML_CALIBRATION_LEFT_PWM_SPEED:
    ds.add(new DataStoreInt16("percent"));//int16:percent	
	break;
case BML_CALIBRATION_RIGHT_PWM_SPEED:
	ds.add(new DataStoreInt16("percent"));//int16:percent
	break;
case BML_FEED_DISPENSED:
	ds.add(new DataStoreUint16("feedId"));//uint16:feedId
	ds.add(new DataStoreUint32("grams"));//uint32:grams
	break;
case BML_MNMI_SET_EQUIPMENT_ID:
	ds.add(new DataStoreUint16("equipmentId"));//uint16:equipmentId
	break;
case BML_MNMI_SET_EQUIPMENT_ID_RSP:
	ds.add(new DataStoreBool("success"));//bool:success
	break;
case BML_MNMI_GET_EQUIPMENT_ID:
	break;
// A bool first and then the uint16 equipmentId, so a failed response still yields a two-entry
// list.
case BML_MNMI_GET_EQUIPMENT_ID_RSP:
	ds.add(new DataStoreBool("success"));//bool:success
	ds.add(new DataStoreUint16("equipmentId"));//uint16:equipmentId
	break;
case BML_DEVICE_INFO_EQUIPMENT_ID:
	ds.add(new DataStoreUint16("equipmentId"));//uint16:equipmentId
	break;
case BML_GET_SMART_ID:
	ds.add(new DataStoreUint32("updateNo"));//uint32:updateNo
	break;
case BML_SMART_ID_TABLE:
	break;
// Four entries: uint32 animalNo, uint8 milkOrder, uint16 byUnit and bool isMilked at index 3.
case BML_SMART_ID_RECORD:
	ds.add(new DataStoreUint32("animalNo"));//uint32:animalNo
	ds.add(new DataStoreUint8("milkOrder"));//uint8:milkOrder
	ds.add(new DataStoreUint16("byUnit"));//uint16:byUnit
	ds.add(new DataStoreBool("isMilked"));//bool:isMilked
	break;
case BML_SMART_ID_UPDATE:
	break;
case BML_LOST_DATA:
	break;
// Two uint32 time values and then a uint8 start count.
case BML_LAST_KNOWN_TIME:
	ds.add(new DataStoreUint32("lastKnownTime"));// uint32 : lastKnownTime
	ds.add(new DataStoreUint32("accumulatedUnknownTime"));// uint32 : accumulatedUnknownTime 
	ds.add(new DataStoreUint8("numberOfStarts"));//uint8:numberOfStarts
	break;
case BML_REPORT_CONFIRMATION_TIME:
	ds.add(new DataStoreSysTime("time"));//sysTime : time
	ds.add(new DataStoreUint8("confirmedBy"));// uint8 : confirmedBy
	break;
case BML_STORAGE_ID:
	ds.add(new DataStoreUint16("storageId"));//uint16:storageId
	break;
// 3 is the count from [char:code:3], passed to DataStoreChar.
case BML_LANGUAGE_CODE_ISO639_1:
	ds.add(new DataStoreChar("code", 3));// char: code: 3
	break;
case BML_NO_OF_CONNECTION_CANDIDATES_TO_RETURN:
	ds.add(new DataStoreUint8("noOfConnectionCandidatesToReturn"));
	break;
case BML_BLOOD_TAKEOFF_ON:
	ds.add(new DataStoreUint8("bloodTakeOffOn"));// uint8 : bloodTakeOffOn
	break;
case BML_BLOOD_ALARM_ON:
	ds.add(new DataStoreUint8("bloodAlarmOn"));// uint8 : bloodAlarmOn
	break;
case BML_CONDUCTIVITY_THRESHOLD:
	ds.add(new DataStoreUint16("conductivityThreshold"));// uint16 : conductivityThreshold
	break;
case BML_CONDUCTIVITY_ALARM_ON:
	ds.add(new DataStoreUint8("conductivityAlarmOn"));// uint8 :  conductivityAlarmOn
	break;
case BML_TOPOLOGY:
	break;
case BML_DLIB_DEVICE_NO:
	ds.add(new DataStoreUint8("deviceNo"));// uint8 : deviceNo
	break;
case BML_ZONES:
	break;
case BML_ZONE_DATA:
	break;
case BML_CONNECTION_CANDIDATES:
	break;
case BML_CONNECTION_CANDIDATE:
	break;
// The uint8 store with count 6 is the same count form as transponderId, one entry for the six-byte
// address.
case BML_CONNECTION_CANDIDATE_ADDRESS:
	ds.add(new DataStoreUint8("btAddress", 6));// uint8 : btAddress : 6
	break;
case BML_PARAMETERS:
	ds.add(new DataStoreUint32("updateNumber"));//uint32:updateNumber
	break;
// ADD, REPLACE and REMOVE device actions build identical four-entry lists: uint16 instanceHint,
// two strings, and uint16 equimpentId spelled as in the bracket.
case BML_CFG_ACTION_ADD_DEVICE:
	ds.add(new DataStoreUint16("instanceHint")); // uint16: instanceHint
	ds.add(new DataStoreString("productCode")); //string : productCode
	ds.add(new DataStoreString("productionCode")); //string : productionCode
	ds.add(new DataStoreUint16("equimpentId")); //uint16: equimpentId
	break;
case BML_CFG_ACTION_REPLACE_DEVICE:
	ds.add(new DataStoreUint16("instanceHint")); // uint16: instanceHint
	ds.add(new DataStoreString("productCode")); //string : productCode
	ds.add(new DataStoreString("productionCode")); //string : productionCode
	ds.add(new DataStoreUint16("equimpentId")); //uint16: equimpentId
	break;
case BML_CFG_ACTION_REMOVE_DEVICE:
	ds.add(new DataStoreUint16("instanceHint")); // uint16: instanceHint
	ds.add(new DataStoreString("productCode")); //string : productCode
	ds.add(new DataStoreString("productionCode")); //string : productionCode
	ds.add(new DataStoreUint16("equimpentId")); //uint16: equimpentId
	break;
case BML_DEVICE_PATH:
	break;
case BML_DEVICE_PATH_CAN_NODE:
	ds.add(new DataStoreUint8("nodeId"));// uint8 : nodeId
	break;
// The 12-character address matches the MNMI Bluetooth tags, not the 6 of BML_BT_Node.
case BML_DEVICE_PATH_BT_NODE:
	ds.add(new DataStoreChar("blueToothAddress", 12));// char : blueToothAddress : 12
	break;
case BML_MILKER_ID_TABLE_UPDATE:
	ds.add(new DataStoreUint32("updateNo"));// uint32 : updateNo
	break;
case BML_MNMI_GET_FW_SPECIFIC_INFO:
	break;
case BML_MNMI_GET_FW_SPECIFIC_INFO_RSP:
	break;
case BML_DEVICE_SPECIFIC_PROPERTIES:
	break;
case BML_FW_TYPE:
	ds.add(new DataStoreUint8("feedWagonType"));//uint8:feedWagonType
	break;
case BML_FW_DISPENSER_LIST:
	break;
case BML_FW_DISPENSER:
	ds.add(new DataStoreUint8("dispenserNo"));//uint8:dispenserNo
	ds.add(new DataStoreUint8("dispenserType"));//uint8:dispenserType
	break;
case BML_FW_NO_OF_MC_BOARDS:
	ds.add(new DataStoreUint8("noOfMCBoards"));//uint8: noOfMCBoards
	break;
case BML_MU_TYPE:
	ds.add(new DataStoreUint8("milkingUnitType"));//uint8: milkingUnitType
	break;
case BML_TIME:
	ds.add(new DataStoreUint32("seconds"));//uint32: seconds
	break;
// Five entries: the same fields as FEEDING_SESSION without startTime, so useTransponder is at
// index 2 here and at index 3 there.
case BML_FEEDING_SESSION2:
	ds.add(new DataStoreUint16("sessionId"));//uint16:sessionId
	ds.add(new DataStoreUint16("travelMapNumber"));//uint16:travelMapNumber
	ds.add(new DataStoreUint8("useTransponder"));//uint8:useTransponder
	ds.add(new DataStoreUint8("autoStart"));//uint8:autoStart
	ds.add(new DataStoreUint8("useBaseRation"));//uint8:useBaseRation
	break;
case BML_MNMI_GET_MU_SPECIFIC_INFO:
	break;
case BML_MNMI_GET_MU_SPECIFIC_INFO_RSP:
	break;
case BML_REGULATOR_BLOCK_TYPE:
	ds.add(new	DataStoreUint8("regulatorBlockType"));//uint8:regulatorBlockType
	break;
// Output and input designators build the same uint8 canBusInstance and uint32 cobId pair.
case BML_OUTPUT_DESIGNATOR:
	ds.add(new	DataStoreUint8("canBusInstance"));//uint8:canBusInstance
	ds.add(new	DataStoreUint32("cobId"));//uint32:cobId
	break;
case BML_INPUT_DESIGNATOR:
	ds.add(new	DataStoreUint8("canBusInstance"));//uint8:canBusInstance
	ds.add(new	DataStoreUint32("cobId"));//uint32:cobId
	break;
// Each valve and gate output case from here builds uint16 dlibInstanceId then uint8 outputNumber.
// The sense and enable cases further down use the same layout with inputNumber instead.
case BML_BACKFLUSH_SANITIZER_VALVE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_BACKFLUSH_WATER_VALVE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_BACKFLUSH_VACUUM_VALVE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_BACKFLUSH_SWEEP_VALVE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_ENTRANCE_GATE_OPEN:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_ENTRANCE_GATE_CLOSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_EXIT_GATE_OPEN:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_EXIT_GATE_CLOSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_GANG_EXIT_GATE_OPEN:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_GANG_EXIT_GATE_CLOSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_ALL_EXIT_GATE_OPEN:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
case BML_ALL_EXIT_GATE_CLOSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("outputNumber"));// uint8 : outputNumber
	break;
// From here the input cases, the gate senses, milk and wash signals and the system enables, all
// name their second field inputNumber.
case BML_ENTRANCE_GATE_OPEN_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_ENTRANCE_GATE_CLOSE_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_EXIT_GATE_OPEN_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_EXIT_GATE_CLOSE_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_GANG_EXIT_GATE_OPEN_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_GANG_EXIT_GATE_CLOSE_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_ALL_EXIT_GATE_OPEN_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_ALL_EXIT_GATE_CLOSE_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_MILK_SIGNAL_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_WASH_SIGNAL_SENSE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_POST_DIP_SYSTEM_ENABLE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_BACKFLUSH_SYSTEM_ENABLE:
	ds.add(new DataStoreUint16("dlibInstanceId"));// uint16 : dlibInstanceId
	ds.add(new DataStoreUint8("inputNumber"));// uint8 : inputNumber
	break;
case BML_PENDING_LOW_FLOW_TIME:
	ds.add(new DataStoreUint16("pendingLowFlowLimit"));// uint16 : pendingLowFlowLimit
	break;
case BML_KICK_OFF_DETECTED_LIMIT:
	ds.add(new DataStoreUint8("kickOffDetectedLimit"));// uint8 : kickOffDetectedLimit
	break;
// Three uint8 timers named time2, time3 and time4 give three entries; there is no time1 field.
case BML_MILK_MASTER_TIMERS:
	ds.add(new DataStoreUint8("time2"));// uint8 : time2
	ds.add(new DataStoreUint8("time3"));// uint8 : time3
	ds.add(new DataStoreUint8("time4"));// uint8 : time4
	break;
case BML_MILK_REPORT_UPPER:
	ds.add(new DataStoreUint16("MilkReportUpper"));// uint16 : MilkReportUpper
	break;
case BML_CLEANING_METHOD:
	ds.add(new DataStoreUint8("cleaningMethod"));// uint8 : cleaningMethod
	break;
case BML_AIR_BLEED_BLOCK_LEVEL:
	ds.add(new DataStoreUint8("airBleedBlockLevel"));// uint8 : airBleedBlockLevel
	break;
case BML_AIR_BLEED_SLIP_LEVEL:
	ds.add(new DataStoreUint8("airBleedSlipLevel"));// uint8 : airBleedSlipLevel
	break;
case BML_GUID:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	break;
case BML_SOFTBUS_NODEID:
	ds.add(new DataStoreUint16("softBusNodeID"));//uint16 : softBusNodeID
	break;
case BML_DEVICE_PATH_SOFTBUS_NODE:
	ds.add(new DataStoreUint16("nodeId"));// uint16 : nodeId
	break;
case BML_BACKUP_VERSION:
	ds.add(new DataStoreUint16("version"));// uint16 : version
	break;
// A uint16 size is held as its own store before the blob value. This method only creates both
// empty stores and relates them in no way.
case BML_DEVICE_ATTRIBUTE:
	ds.add(new DataStoreUint16("attributeId"));// uint16 : attributeId
	ds.add(new DataStoreUint16("size"));// uint16 : size
	ds.add(new DataStoreBlob("value"));// blob : value
	break;
case BML_TEAT_ATTACH_RECORD:
	ds.add(new DataStoreUint8("teat"));// uint8 : teat
	break;
case BML_MILK_REPORT_TEAT_SUMMARY:
	ds.add(new DataStoreUint8("teat"));// uint8 : teat
	ds.add(new DataStoreSysTime("startTime"));// sysTime : startTime
	ds.add(new DataStoreUint16("totalYield"));//uint16 : totalYield
	ds.add(new DataStoreUint32("totalDuration"));// uint32 : totalDuration
	ds.add(new DataStoreUint8("numberOfAttaches"));//uint8 : numberOfAttaches
	break;
// Ten entries: uint32 productId, seven strings, bool dlibNode and uint32 watchDogTimerInterval.
// APPLICATION_DATA further down keeps the first eight, then has bool isDlibNode and no watchdog,
// for nine.
case BML_MNMI_INSTALL_APPLICATION:  
	ds.add(new DataStoreUint32("productId"));//uint32:productId
	ds.add(new DataStoreString("softwareVersion"));//string : softwareVersion
	ds.add(new DataStoreString("homeDir"));// string : homeDir
	ds.add(new DataStoreString("name"));// string : name
	ds.add(new DataStoreString("stopName"));// string : stopName
	ds.add(new DataStoreString("resetName"));// string : resetName
	ds.add(new DataStoreString("installScript"));// string : installScript
	ds.add(new DataStoreString("uninstallScript"));// string : uninstallScript
	ds.add(new DataStoreBool("dlibNode")); // bool : dlibNode
	ds.add(new DataStoreUint32("watchDogTimerInterval")); // uint32 : watchDogTimerInterval
	break;
// The application responses repeat the identifying productId, softwareVersion and name, then
// append bool success and uint8 failureReason.
case BML_MNMI_INSTALL_APPLICATION_RSP:
	ds.add(new DataStoreUint32("productId"));// uint32 : productId 
	ds.add(new DataStoreString("softwareVersion"));// string : softwareVersion
	ds.add(new DataStoreString("name"));//string : name
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
case BML_MNMI_REMOVE_APPLICATION:
	ds.add(new DataStoreUint32("productId"));// uint32 : productId
	ds.add(new DataStoreString("softwareVersion"));// string : softwareVersion
	ds.add(new DataStoreString("name"));//string : name
	break;
case BML_MNMI_REMOVE_APPLICATION_RSP:
	ds.add(new DataStoreUint32("productId"));// uint32 : productId
	ds.add(new DataStoreString("softwareVersion"));// string : softwareVersion
	ds.add(new DataStoreString("name"));// string : name
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
// Instance configuration carries blob guid first and then the application identity and
// startupClass, five entries in all.
case BML_MNMI_CONFIG_APPLICATION_INSTANCE:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	ds.add(new DataStoreUint32("productId"));// uint32 : productId
	ds.add(new DataStoreString("softwareVersion"));// string : softwareVersion
	ds.add(new DataStoreString("name"));// string : name
	ds.add(new DataStoreString("startupClass"));// string : startupClass
	break;
case BML_MNMI_CONFIG_APPLICATION_INSTANCE_RSP:
	ds.add(new DataStoreBlob("guid"));	// blob : guid
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
// Instance requests from here carry only the guid blob. Each response adds bool success and uint8
// failureReason after it.
case BML_MNMI_REMOVE_APPLICATION_INSTANCE:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	break;
case BML_MNMI_REMOVE_APPLICATION_INSTANCE_RSP:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
case BML_MNMI_REMOVE_ALL_APPLICATION_INSTANCES:
	ds.add(new DataStoreUint32("productId"));// uint32 : productId
	ds.add(new DataStoreString("softwareVersion"));// string : softwareVersion
	ds.add(new DataStoreString("name"));// string : name
	break;
case BML_MNMI_REMOVE_ALL_APPLICATION_INSTANCES_RSP:
	ds.add(new DataStoreUint32("productId"));// uint32 : productId
	ds.add(new DataStoreString("softwareVersion"));// string : softwareVersion
	ds.add(new DataStoreString("name"));// string : name
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
case BML_MNMI_START_APPLICATION_INSTANCE:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	break;
case BML_MNMI_START_APPLICATION_INSTANCE_RSP:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
case BML_MNMI_STOP_APPLICATION_INSTANCE:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	break;
case BML_MNMI_STOP_APPLICATION_INSTANCE_RSP: 
	ds.add(new DataStoreBlob("guid"));// blob : guid
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
case BML_MNMI_RESET_APPLICATION_INSTANCE:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	break;
case BML_MNMI_RESET_APPLICATION_INSTANCE_RSP:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	ds.add(new DataStoreBool("success"));// bool : success
	ds.add(new DataStoreUint8("failureReason"));// uint8 : failureReason
	break;
// Two entries: uint8 comApiInstance and uint16 timeoutMs, so the timeout is in milliseconds up to
// the uint16 maximum of 65535.
case BML_MNMI_GET_SOFTBUS_NODES:
	ds.add(new DataStoreUint8("comApiInstance"));// uint8 : comApiInstance
	ds.add(new DataStoreUint16("timeoutMs"));// uint16 : timeoutMs
	break;
case BML_MNMI_GET_SOFTBUS_NODES_RSP:
	ds.add(new DataStoreBool("success"));// bool: success
	ds.add(new DataStoreUint8("comApiInstance"));// uint8 : comApiInstance
	break;
// A blob guid comes before the uint8 nodeId, so the blob is not the last field here.
case BML_MNMI_SOFTBUS_NODE_BINDING:
	ds.add(new DataStoreBlob("guid"));// blob : guid
	ds.add(new DataStoreUint8("nodeId"));// uint8 : nodeId
	break;
case BML_SOFTBUS_PRECONFIG_MSG_PARAMS:
	break;
case BML_DEVICE_ATTRIBUTES:
	break;
case BML_NAME_STRING_VALUE_PAIR:
	ds.add(new DataStoreString("name"));// string : name
	ds.add(new DataStoreString("stringValue"));// string : stringValue
	break;
case BML_KICKOFF_DETECTION_VACUUM_PARAMETERS:
	ds.add(new DataStoreUint8("vacuumLevel"));// uint8 : vacuumLevel 
	ds.add(new DataStoreUint8("verifyKickOffTime"));// uint8 : verifyKickOffTime
	break;
case BML_REMOTE_ACCESS_CONFIGURATION:
	break;
case BML_REMOTE_ACCESS_FUNCTION_ID:
	ds.add(new DataStoreUint16("id"));// uint16 : id
	break;
// READ_OD and WRITE_OD differ only in the name of their third field, rightShiftOperations against
// leftShiftOperations; both give five entries.
case BML_REMOTE_ACCESS_READ_OD:
	ds.add(new DataStoreUint16("index"));// uint16 : index
	ds.add(new DataStoreUint8("subIndex"));// uint8 : subIndex
	ds.add(new DataStoreUint8("rightShiftOperations"));// uint8 : rightShiftOperations
	ds.add(new DataStoreUint8("dataWidth"));// uint8 : dataWidth
	ds.add(new DataStoreUint8("type"));// uint8 : type
	break;
case BML_REMOTE_ACCESS_WRITE_OD:
	ds.add(new DataStoreUint16("index"));// uint16 : index
	ds.add(new DataStoreUint8("subIndex"));// uint8 : subIndex
	ds.add(new DataStoreUint8("leftShiftOperations"));// uint8 : leftShiftOperations
	ds.add(new DataStoreUint8("dataWidth"));// uint8 : dataWidth
	ds.add(new DataStoreUint8("type"));// uint8 : type
	break;
case BML_CONFIGURED_MILK_METERS:
	break;
case BML_MILK_METER_DATA:
	ds.add(new  DataStoreUint32("serialNumber")); // uint32 : serialNumber
	ds.add(new  DataStoreUint8("nodeId")); // uint8 : nodeId
	ds.add(new  DataStoreUint8("flowInstance")); // uint8 : flowInstance
	break;
case BML_MNMI_DEVICE_SPECIFIC_PARAMETERS:
	break;
case BML_MNMI_PARAM_IS_USING_DISCONNECT_TIMEOUT:
	ds.add(new  DataStoreBool("isUsingDisconnectTimeout")); // bool : isUsingDisconnectTimeout
	break;
case BML_MNMI_FORWARD_SET_WU_TYPE:
	ds.add(new  DataStoreUint8("wuType")); // uint8 : wuType
	break;
case BML_MNMI_GET_SEBA_INFO:
	break;
case BML_MNMI_GET_SEBA_INFO_RSP:
	ds.add(new  DataStoreUint8("sebaVersion")); // uint8 : sebaVersion
	ds.add(new  DataStoreUint8("sebaRevision")); // uint8 : sebaRevision
	ds.add(new  DataStoreString("sebaUnitName")); // string : sebaUnitName
	break;
// Nine entries. The bool here is named isDlibNode while the install request names it dlibNode, so
// the two lists use different names for that field.
case BML_APPLICATION_DATA:	
	ds.add(new  DataStoreUint32("productId")); // uint32 : productId
	ds.add(new  DataStoreString("softwareVersion")); // string : softwareVersion
	ds.add(new  DataStoreString("homeDir")); // string : homedir
	ds.add(new  DataStoreString("name")); // string : name
	ds.add(new  DataStoreString("stopName")); // string : stopName
	ds.add(new  DataStoreString("resetName")); // string : resetName
	ds.add(new  DataStoreString("installScript")); // string : installScript
	ds.add(new  DataStoreString("uninstallScript")); // string : uninstallScript
	ds.add(new  DataStoreBool("isDlibNode")); // bool : isDlibNode
	break;
case BML_APPLICATION_DATA_LIST:
	break;
case BML_APPLICATION_INSTANCE_DATA:
	ds.add(new  DataStoreBlob("guid")); // blob : guid
	ds.add(new  DataStoreString("startupClass")); // string : startupClass
	break;
case BML_APPLICATION_INSTANCE_DATA_LIST:
	break;
// Get requests marked Empty BML return empty lists. Some responses here are also [] and give empty
// lists.
case BML_MNMI_GET_APPLICATION_DATA_LIST:
	break;
case BML_MNMI_GET_APPLICATION_DATA_LIST_RSP:
	break;
case BML_MNMI_GET_APPLICATION_INSTANCE_DATA_LIST:
	ds.add(new  DataStoreUint32("productId")); // uint32 : productId
	ds.add(new  DataStoreString("softwareVersion")); // string: softwareVersion
	ds.add(new  DataStoreString("name")); // string : name
	break;
case BML_MNMI_GET_APPLICATION_INSTANCE_DATA_LIST_RSP:
	break;
case BML_MNMI_GET_APPLICATION_INSTANCE_STATE:
	ds.add(new  DataStoreBlob("guid")); // blob : guid
	break;
case BML_MNMI_GET_APPLICATION_INSTANCE_STATE_RSP:
	ds.add(new  DataStoreBlob("guid")); // blob : guid
	ds.add(new  DataStoreUint8("applicationInstanceState")); // uint8 : applicationInstanceState
	break;
case BML_ROTATE_CLOCKWISE:
	ds.add(new  DataStoreBool("rotateClockwise")); // bool : rotateClockwise
	break;
case BML_MNMI_DEVICE_SPECIFIC_PARAMETERS_RSP:
	ds.add(new  DataStoreBool("success")); // bool : success
	break;
case BML_MNMI_FORWARD_SET_WU_TYPE_RSP:
		ds.add(new  DataStoreBool("success")); // bool : success
	break;
case BML_MNMI_GET_WU_TYPE:
	break;
case BML_MNMI_GET_WU_TYPE_RSP:
	ds.add(new  DataStoreUint8("wuType")); // uint8 : wuType
	break;
case BML_MNMI_SET_WU_TYPE:
	ds.add(new  DataStoreUint8("wuType")); // uint8 : wuType
	break;
case BML_MNMI_SET_WU_TYPE_RSP:
	break;
case BML_MNMI_DISCOVER_APPLICATIONS:
	ds.add(new  DataStoreString("directory")); // string : directory
	break;
case BML_MNMI_DISCOVER_APPLICATIONS_RSP:
	ds.add(new  DataStoreBool("success")); // bool : success
	break;
case BML_CANIO:
	ds.add(new  DataStoreUint32("version")); // uint32 : version
	break;


// Time master set, get and response cases each hold at most one bool: isMaster or success.
case BML_MNMI_SET_IS_TIME_MASTER:
	ds.add(new  DataStoreBool("isMaster")); // bool : isMaster
	break;
case BML_MNMI_SET_IS_TIME_MASTER_RSP:
	ds.add(new  DataStoreBool("success")); // bool : success
	break;
case BML_MNMI_GET_IS_TIME_MASTER:
	break;
case BML_MNMI_GET_IS_TIME_MASTER_RSP:
	ds.add(new  DataStoreBool("isMaster")); // bool : isMaster
	break;

// Two signed int16 temperatures, front before back.
case BML_MM25_PCB_TEMPERATURE:
	ds.add(new  DataStoreInt16("frontPcbTemp")); // int16 : frontPcbTemp
	ds.add(new  DataStoreInt16("backPcbTemp")); // int16 : backPcbTemp
	break;

case BML_YIELD_IN_MAIN_MILK:
	ds.add(new  DataStoreUint16("yield")); // uint16 : yield
	break;
case BML_CONDUCTIVITY_AT_PEAK_FLOW:
	ds.add(new  DataStoreUint16("conductivity")); // uint16 : conductivity
	ds.add(new  DataStoreUint16("peakFlow")); // uint16 : peakFlow
	break;
case BML_MNMI_GET_MM_INFO:
	break;
case BML_MNMI_GET_MM_INFO_RSP:
	ds.add(new  DataStoreBool("success")); // bool : success
	break;
// Five entries: two uint8 values, position and nodeId, then three uint32 identity values.
case BML_MILK_METER_INFORMATION:
	ds.add(new  DataStoreUint8("position")); // uint8 : position
	ds.add(new  DataStoreUint8("nodeId")); // uint8 : nodeId
	ds.add(new  DataStoreUint32("productNumber")); // uint32 : productNumber
	ds.add(new  DataStoreUint32("productionCode")); // uint32 : productionCode
	ds.add(new  DataStoreUint32("version")); // uint32 : version
	break;
// sysTime first, then uint16 AttentionId capitalised as in the bracket, then two uint8 values.
case BML_MUG_USER_ATTENTION:
	ds.add(new  DataStoreSysTime("attentionTime")); // sysTime : attentionTime
	ds.add(new  DataStoreUint16("AttentionId")); // uint16 : AttentionId
	ds.add(new  DataStoreUint8("attentionType")); // uint8 : attentionType 
	ds.add(new  DataStoreUint8("confirmAndClear")); // uint8 : confirmAndClear
	break;

// BML_MASTER holds one bool, while BML_SLAVE is [] and gives an empty list.
case BML_MASTER:
ds.add(new  DataStoreBool("IsTimeMaster")); // bool : IsTimeMaster
	break;
case BML_SLAVE:
	break;
case BML_MNMI_SET_TOP_SC:
	ds.add(new  DataStoreBool("isTopSC")); // bool : isTopSC 
	break;
case BML_MNMI_SET_TOP_SC_RSP:
	ds.add(new  DataStoreBool("success")); // bool : success 
	break;
case BML_MNMI_START_SYNC_WITH_SOFTBUS_CONNECTION:
	ds.add(new  DataStoreBool("startSyncSbConnect")); // bool : startSyncSbConnect
	break;
case BML_REQGUID:
	ds.add(new  DataStoreBlob("guid")); // blob : guid
	break;
// blob guid, then uint16 timeoutMs, matching the unbracketed field list on the tag.
case BML_MNMI_WAIT_FOR_APP:
	ds.add(new  DataStoreBlob("guid")); // blob : guid
	ds.add(new  DataStoreUint16("timeoutMs")); // uint16 : timeoutMs
	break;
case BML_MNMI_WAIT_FOR_APP_RSP:
	ds.add(new  DataStoreBool("success")); // bool : success
	break;
case BML_MNMI_WAIT_FOR_SUB_BUS_TO_GO_ONLINE:
	ds.add(new  DataStoreUint8("comApiInstance")); // uint8 : comApiInstance
	ds.add(new  DataStoreUint16("timeoutMs")); // uint16 : timeoutMs
	break;
// Unlike most responses, the bool comes second here, after the uint8 comApiInstance.
case BML_MNMI_WAIT_FOR_SUB_BUS_TO_GO_ONLINE_RSP:
	ds.add(new  DataStoreUint8("comApiInstance")); // uint8 : comApiInstance
	ds.add(new  DataStoreBool("success")); // bool : success
	break;


// Same uint32 id and mask as the plain routing entry; the last field is a uint8 named source.
case BML_ROUTING_SOURCE_BASED_TABLE_ENTRY:
	ds.add(new DataStoreUint32("id"));//uint32:id
	ds.add(new DataStoreUint32("mask"));//uint32:mask
	ds.add(new DataStoreUint8("source"));//uint8:source
	break;
case BML_ROUTING_TABLE_SOURCE_ROUTED_LONG_MESSAGES:
	break;
case BML_ROUTING_TABLE_PATH_COLLECTING_LONG_MESSAGES:
	break;
case BML_ROUTING_PATH_COLLECTION_TABLE_ENTRY:
	ds.add(new DataStoreUint32("id"));//uint32:id
	ds.add(new DataStoreUint32("mask"));//uint32:mask
	ds.add(new DataStoreUint8("dest"));//uint8:dest
	break;

// Each feed wagon setting from here is a single uint8 store named after its field.
case BML_POST_DISPENSE_WAIT_TIME:
	ds.add(new DataStoreUint8("postDispenseWaitTime"));//uint8 : postDispenseWaitTime
	break;
case BML_AUTO_CAL_ADJUST_FACTOR:
	ds.add(new DataStoreUint8("autoCalAdjFactor"));//uint8 : autoCalAdjFactor
	break;
case BML_DISPENSER_SPEED:
	ds.add(new DataStoreUint8("dispenserSpeed"));//uint8 : dispenserSpeed
	break;
case BML_FM_DISPENSING_FLAGS:
	ds.add(new DataStoreUint8("fmDispensingFlags"));//uint8 : fmDispensingFlags
	break;
case BML_JAMMED_SCALE_DISPENSER_TIMEOUT:
	ds.add(new DataStoreUint8("jammedScaleDispenserTimeout"));//uint8 : jammedScaleDispenserTimeout
	break;
case BML_DIVERT_MILK_SETTING:
	ds.add(new DataStoreUint8("divertMilkSystem"));//uint8 : divertMilkSystem
	break;

// The time zone and time master hostname tags pair a string request with a bool response, and a []
// get request with a string response.
case BML_MNMI_SET_TIME_ZONE:
	ds.add(new DataStoreString("setTimeZone"));//string : setTimeZone	
	break;
case BML_MNMI_SET_TIME_ZONE_RSP:
	ds.add(new DataStoreBool("success"));//bool : success 
	break;
case BML_MNMI_GET_TIME_ZONE:
	break;
case BML_MNMI_GET_TIME_ZONE_RSP:
	ds.add(new DataStoreString("getTimeZone"));//string : getTimeZone
	break;

case BML_MNMI_SET_TIME_MASTER_HOSTNAME:
	ds.add(new DataStoreString("setTimeMasterhostname"));//string : setTimeMasterhostname
	break;
case BML_MNMI_SET_TIME_MASTER_HOSTNAME_RSP:
	ds.add(new DataStoreBool("success"));//bool : success
	break;
case BML_MNMI_GET_TIME_MASTER_HOSTNAME:
	break;
case BML_MNMI_GET_TIME_MASTER_HOSTNAME_RSP:
	ds.add(new DataStoreString("getTimeMasterHostname"));//string : getTimeMasterHostname
	break;
// CLEANING_TIME and USE_VAC_ATT are [] and return empty lists.
case BML_CLEANING_TIME:
	break;
case BML_USE_VAC_ATT:
	break;

case BML_THOR_CONFIGURATION:
	break;
// Six entries: DataStoreUint8 with counts 16 and 6 for the two byte runs, two uint32 codes, uint16
// productVersion and a string description last at index 5.
case BML_THOR_HARDWARE_DEVICE:
	ds.add(new DataStoreUint8("deviceUuid", 16));//uint8[16]	: deviceUuid
	ds.add(new DataStoreUint8("btAddress", 6));//uint8[6]	: btAddress
	ds.add(new DataStoreUint32("productCode"));//uint32 	: productCode
	ds.add(new DataStoreUint32("productionCode"));//uint32 	: productionCode
	ds.add(new DataStoreUint16("productVersion"));//uint16	: productVersion
	ds.add(new DataStoreString("description"));//string	: description
	break;
case BML_THOR_CONNECTION_BOX:
	ds.add(new DataStoreUint8("connectionBoxRole"));//uint8:connectionBoxRole
	break;
// The 16-byte parlourUuid is a single counted uint8 entry, followed by uint8 parlourNumber and
// uint16 logicalNetworkId.
case BML_THOR_PARLOUR:
	ds.add(new DataStoreUint8("parlourUuid", 16));//uint8[16]	: parlourUuid
	ds.add(new DataStoreUint8("parlourNumber"));//uint8	: parlourNumber
	ds.add(new DataStoreUint16("logicalNetworkId"));//uint16 : logicalNetworkId
	break;
	
case BML_THOR_LEAF_NODE_LIST:
	break;
case BML_THOR_LEAF_NODE:
	ds.add(new DataStoreUint8("leafRole"));//uint8:leafRole
	break;
case BML_THOR_LIN_ADDRESS:
	ds.add(new DataStoreUint8("linBusId"));//uint8:linBusId
	ds.add(new DataStoreUint8("linCommId"));//uint8:linCommId
	break;

case BML_THOR_LOGICAL_CONFIGURATION_MILKING:
	break;
case BML_THOR_MILKING_PLACE_LIST:
	break;
// Three uint8 position numbers and then a uint16 logicalNetworkId, which makes four entries.
case BML_THOR_MILKING_PLACE:
	ds.add(new DataStoreUint8("milkingPlaceNumber"));//uint8:milkingPlaceNumber
	ds.add(new DataStoreUint8("rowNumber"));//uint8  :rowNumber
	ds.add(new DataStoreUint8("gangNumber"));//uint8:gangNumber
	ds.add(new DataStoreUint16("logicalNetworkId"));//uint16:logicalNetworkId
	break;
case BML_THOR_DEVICE_REFERENCE_LIST:
	break;
// One counted uint8 store of 16, the same form as deviceUuid in THOR_HARDWARE_DEVICE.
case BML_THOR_DEVICE_REFERENCE:
	ds.add(new DataStoreUint8("deviceUuid", 16));// uint8[16] : deviceUuid
	break;
case BML_THOR_LOGICAL_NETWORK_NODE_LIST:
	break;
case BML_THOR_LOGICAL_NETWORK_NODE:
	ds.add(new DataStoreUint16("logicalNetworkId"));//uint16	: logicalNetworkId
	ds.add(new DataStoreUint16("logicalNetworkInstance"));//uint16: logicalNetworkInstance
	ds.add(new DataStoreUint8("logicalNetworkDomain"));//uint8 	: logicalNetworkDomain
	break;
case BML_THOR_VAC_REG_SET_POINTS:
	ds.add(new DataStoreUint16("setPointMilkVac"));//uint16 : setPointMilkVac
	ds.add(new DataStoreUint16("setPointPulseVac"));//uint16 : setPointPulseVac
	break;
case BML_EVENT_2:
	ds.add(new  DataStoreUint16("eventId")); // uint16 : eventId
	break;
// The second event layout keeps uint16 eventId and uint32 data but has no sysTime, so it yields
// two entries.
case BML_EVENT_WITH_DATA_2:
	ds.add(new DataStoreUint16("eventId")); // uint16 : eventId
	ds.add(new  DataStoreUint32("data")); // uint32 : data
	break;
// Three uint32 values and a uint8 mmType last, which makes four entries.
case BML_MILK_REPORT_RECORD_2:
	ds.add(new DataStoreUint32("milkReportNumber"));//uint32:milkReportNumber
	ds.add(new DataStoreUint32("mpcSoftwareProductionCode"));//uint32:mpcSoftwareProductionCode
	ds.add(new DataStoreUint32("mpcVersion"));//uint32:mpcVersion
	ds.add(new DataStoreUint8("mmType"));//uint8:mmType
	break;
case BML_FLOW_DATA:
	ds.add(new DataStoreUint16("flow_gramsPerMinute"));//uint16 : flow_gramsPerMinute
	ds.add(new DataStoreUint16("yield_grams"));//uint16 : yield_grams
	ds.add(new DataStoreUint16("blood_ppm  "));//uint16 : blood_ppm
	ds.add(new DataStoreUint16("conductivity_uSPcm"));//uint16 : conductivity_uSPcm
	break;
// Eight entries: uint8 attachNumber, two uint16 values, uint8 milkEndReason at index 3, then four
// uint16 values for status and the three peaks.
case BML_ATTACH_SUMMARY_2:
	ds.add(new DataStoreUint8("attachNumber"));//uint8:attachNumber
	ds.add(new DataStoreUint16("attachYield"));//uint16:attachYield
	ds.add(new DataStoreUint16("flowRateAtTakeoff"));//uint16:flowRateAtTakeoff
	ds.add(new DataStoreUint8("milkEndReason"));//uint8 : milkEndReason
	ds.add(new DataStoreUint16("milkEndStatus"));//uint16 : milkEndStatus
	ds.add(new DataStoreUint16("peakFlow"));//uint16 : peakFlow
	ds.add(new DataStoreUint16("peakBlood"));//uint16 : peakBlood
	ds.add(new DataStoreUint16("peakConductivity"));//uint16 : peakConductivity
	break;
// Six entries, ending with a uint32 animalNumber at index 5; there is no startTime here, unlike
// MILK_REPORT_SUMMARY.
case BML_MILK_REPORT_SUMMARY_2:
	ds.add(new DataStoreUint16("totalYield"));//uint16:totalYield
	ds.add(new DataStoreUint16("expectedYield"));//uint16:expectedYield
	ds.add(new DataStoreUint8("numberOfAttaches"));//uint8:numberOfAttaches
	ds.add(new DataStoreUint16("averageBlood"));//uint16:averageBlood 	
	ds.add(new DataStoreUint16("averageConducitivity"));//uint16:averageConducitivity 	
	ds.add(new DataStoreUint32("animalNumber"));//uint32:animalNumber 		
	break;
// Four uint16 flow values and then a uint8 flag, which makes five entries.
case BML_MILK_FLOW_SUMMARY:
	ds.add(new DataStoreUint16("flow_0_15"));//uint16 : flow_0_15
	ds.add(new DataStoreUint16("flow_15_30"));//uint16 : flow_15_30
	ds.add(new DataStoreUint16("flow_30_60"));//uint16 : flow_30_60
	ds.add(new DataStoreUint16("flow_60_120"));//uint16 : flow_60_120
	ds.add(new DataStoreUint8("reAttachParamsUsed"));//uint8 : reAttachParamsUsed
	break;

// All RESERVED tags from 02FD to 09FD fall through to one break and return an empty list instead
// of throwing.
case BML_RESERVED_02FD:
case BML_RESERVED_03FD:
case BML_RESERVED_04FD:
case BML_RESERVED_05FD:
case BML_RESERVED_06FD:
case BML_RESERVED_07FD:
case BML_RESERVED_08FD:
case BML_RESERVED_09FD:
	break;
		
	// Reached by any constant without a case, UNKNOWN included, so nothing is returned for it. A
	// tag added to the enum without a case here throws as well.
	default:
			StringBuilder error = new StringBuilder();
			// The enum's toString gives the constant name, so for UNKNOWN the message reads
			// "Unknown tag UNKNOWN; failed to create storage."
			error.append("Unknown tag ").append(tag.toString()).append("; failed to create storage.");
			throw new BmlException(error.toString());
		}
		// The returned list belongs to the caller; it is not stored anywhere in this class, and
		// each call builds a new one.
		return ds;
	}
}
