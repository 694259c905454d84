/*
 * Builds the list of named `Parameter` values to write to one configurable device, from the
 * device's own fields and the `Project` settings. An `SCB` gets a fixed relay-box set, and a
 * `Leaf` gets common network entries plus a set chosen by its role. `newParameters` gates extra
 * entries. Leaves in `parlourStateChangeMpNumbers` then get the parlour state change entries
 * patched in. Project milking parameters are applied last so they win over anything generated. Any
 * other device type yields an empty list.
 */
package com.bralador.configapp.domain.parameters

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.javacomm.bt.Parameter

fun getConfigurationParameters(
    project: Project,
    item: ConfigurableDevice,
    newParameters: Boolean,
): List<Parameter> {
    // The list is mutable because later steps look up entries by name and change their values or
    // remove them, not just append.
    val parameterList = mutableListOf<Parameter>()
    when {
        item is SCB -> {
            // `relayBox` is compared with `== true`, so a null value behaves like false and the
            // SCB gets an empty list.
            if (item.relayBox == true) {
                parameterList.add(Parameter("THOR_PARAM_MWRB_VACUUM_REQ_PIN", 0))
                parameterList.add(Parameter("THOR_PARAM_MWRB_WASH_PIN", 0))
                parameterList.add(Parameter("THOR_PARAM_MWRB_SYSTEM_MODE", 1))
                parameterList.add(Parameter("THOR_PARAM_SYSTEM_DLIB_PARLOUR_INSTANCE", 0))
            }
        }

        item is Leaf -> {
            // The network id and instance id both come from the first instance. Any null along
            // this chain throws a NullPointerException before a single parameter is built.
            val parameterInstance = item.instances[0]!!.network!!.networkId!!

            val networkInstance = item.instances[0]!!.instanceId

            val milkingUserLocation = item.getMilkingUserInterfaceLocation()

            parameterList.add(Parameter("THOR_PARAM_COM_INITIAL_LIN_COMM_ID", item.linCo))
            parameterList.add(Parameter("THOR_PARAM_COM_LOGICAL_NETWORK_0", parameterInstance))
            parameterList.add(
                Parameter(
                    "THOR_PARAM_COM_LOGICAL_NETWORK_INSTANCE_0",
                    networkInstance
                )
            )
            parameterList.add(Parameter("THOR_PARAM_COM_LOGICAL_NETWORK_PEERS_0", 6))
            parameterList.add(
                Parameter(
                    "THOR_PARAM_MILKING_USER_INTERFACE_LOCATION",
                    milkingUserLocation
                )
            )

            // Only roles 1 and 0 get extra entries. A leaf with any other role keeps just the five
            // common entries, plus the later parlour and override steps.
            if (item.role == 1) {
                //Slip up leaf
                parameterList.add(Parameter("THOR_PARAM_UPPER_LEFT_BTN_FUNCTION", project.leftBtn))
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_UPPER_MIDDLE_BTN_FUNCTION",
                        project.middleBtn
                    )
                )
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_UPPER_RIGHT_BTN_FUNCTION",
                        project.rightBtn
                    )
                )
                parameterList.add(Parameter("THOR_PARAM_COM_ENABLE_BLE", 0))
                // When this is false, a role 1 leaf gets only the three button functions and the
                // BLE flag beyond the common entries.
                if (newParameters) {
                    parameterList.add(
                        Parameter(
                            "THOR_PARAM_SYSTEM_DLIB_PARLOUR_INSTANCE",
                            project.parlourNumber
                        )
                    )
                    parameterList.add(Parameter("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE", 0))
                    if (project.animalIdentification){
                        parameterList.add(Parameter("THOR_PARAM_MILKING_ENABLE_ID_CONFIRMATION",0))
                    }

                    // This is an exact string match, so any other version string, however close,
                    // skips the prototype algorithm entry.
                    if (item.softwareVersion == "2.2.A.004")
                        parameterList.add(Parameter("THOR_PARAM_BUTTON_ENABLE_PROTOTYPE_ALGORITHM",1))
                }
            } else if (item.role == 0) {
                //Milking point leaf

                parameterList.add(Parameter("THOR_PARAM_SYSTEM_CONNECTION_LEVEL", 2))
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_SYSTEM_DLIB_MILKING_POINT_INSTANCE",
                        item.milkingPointInstance
                    )
                )
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_SYSTEM_DLIB_PARLOUR_INSTANCE",
                        project.parlourNumber
                    )
                )
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_MILKING_SLIP_DETECTION_DELAY_MS",
                        60000
                    )
                )


                parameterList.add(Parameter("THOR_PARAM_COM_ENABLE_BLE", 0))
                parameterList.add(Parameter("THOR_PARAM_MILKING_ENABLE_FAIL_SAFE_HANDLING", 1))
                parameterList.add(Parameter("THOR_PARAM_MILKING_MAX_MILKING_TIME", 360000))
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_MILKING_NUM_CONSECUTIVE_AIR_BLEED_READINGS_FOR_ALARM",
                        10
                    )
                )
                parameterList.add(Parameter("THOR_PARAM_MILKING_FLOW_DATA_TIMEOUT_MS", 4900))

                parameterList.add(
                    Parameter(
                        "THOR_PARAM_CLUSTER_INITIAL_POS",
                        project.clusterInitialPosition
                    )
                )
                // The chosen pin value is not decoded here. For example, `enableCS` true sends 11,
                // and false sends 0.
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_CS_INPUT_PIN_0",
                        if (project.enableCS) 11 else 0
                    )
                )
                // `airwashOption` decides whether pin 7 is used at all, and `airwashReaction`
                // decides which entry gets it. With option true and reaction false, the mirror pin
                // is 7 and the sanitizer pin is 0. With both true, it is the other way round. With
                // option false, both are 0.
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_ACR_MIRROR_PIN_0",
                        if (project.airwashOption && !project.airwashReaction) 7 else 0
                    )
                )
                parameterList.add(
                    Parameter(
                        "THOR_PARAM_MILKING_POST_MILK_SANITIZER_PIN",
                        if (project.airwashOption && project.airwashReaction) 7 else 0
                    )
                )

                parameterList.addAll(
                    project.automationPlate.getConfigurationParameterList()
                )

                val threeTeatRemindCode = project.threeTeatsRemindCode
                // A local copy is taken so the null check smart-casts it to a non-null value for
                // the constructor.
                if (threeTeatRemindCode != null) {
                    parameterList.add(
                        Parameter(
                            "THOR_PARAM_MILKING_REMIND_CODE_FOR_THREE_TEATS",
                            threeTeatRemindCode
                        )
                    )
                }

                if (newParameters) {
                    parameterList.add(Parameter("THOR_PARAM_VACUUM_HIGH_OUTPUT_PIN", 3))
                    parameterList.add(Parameter("THOR_PARAM_VACUUM_LOW_OUTPUT_PIN", 6))
                    parameterList.add(Parameter("THOR_PARAM_PULSATOR_OUTPUT_PIN_0", 22))
                    parameterList.add(Parameter("THOR_PARAM_PULSATOR_OUTPUT_PIN_1", 23))
                    parameterList.add(Parameter("THOR_PARAM_ACR_OUTPUT_PIN_0", 2))
                    // This is added as 0 so the parlour step below can find it by name and switch
                    // it to 1 in place, instead of appending a second entry.
                    parameterList.add(Parameter("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE", 0))
                    parameterList.add(Parameter("THOR_PARAM_MILKING_BLOOD_READING_TO_USE", 2))
                    parameterList.add(Parameter("THOR_PARAM_MILKING_ENABLE_CONFIG_UI", 1))
                    if (project.animalIdentification){
                        parameterList.add(Parameter("THOR_PARAM_MILKING_ENABLE_EMPTY_BAIL_FUNCTION", 0))
                    }

                    // One project value feeds two batch-size entries, and both are omitted when it
                    // is null. The same applies to `batchDelay` below.
                    if (project.batchSize != null) {
                        parameterList.add(
                            Parameter(
                                "THOR_PARAM_RETENTION_BAR_VACUUM_BATCH_SIZE",
                                project.batchSize
                            )
                        )
                        parameterList.add(
                            Parameter(
                                "THOR_PARAM_CLUSTER_INITIAL_POS_HIGH_VACUUM_BATCH_SIZE",
                                project.batchSize
                            )
                        )
                    }
                    if (project.batchDelay != null) {
                        parameterList.add(
                            Parameter(
                                "THOR_PARAM_RETENTION_BAR_VACUUM_BATCH_WAIT_TIME",
                                project.batchDelay
                            )
                        )

                        parameterList.add(
                            Parameter(
                                "THOR_PARAM_CLUSTER_INITIAL_POS_HIGH_VACUUM_BATCH_WAIT_TIME",
                                project.batchDelay
                            )
                        )
                    }
                }
            }

            // This runs for a leaf of any role. If the parlour state change entry already exists,
            // as after a role 0 or 1 leaf with `newParameters`, only the first match is set to 1.
            // Otherwise a new entry is appended.
            if (project.parlourStateChangeMpNumbers.contains(item.positionNumber)) {
                val parlourChangeParam = parameterList.firstOrNull {
                    it.name == "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE"
                }
                if (parlourChangeParam != null) {
                    // Backticks are needed because `val` is a Kotlin keyword used as the field
                    // name.
                    parlourChangeParam.`val` = 1
                } else {
                    parameterList.add(
                        Parameter(
                            "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE",
                            1
                        )
                    )
                }

                val parlourChangeMpParam = parameterList.firstOrNull {
                    it.name == "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO"
                }
                if (parlourChangeMpParam != null) {
                    // The milking place number falls back to 1 when either `milkingPlace` or its
                    // number is null.
                    parlourChangeMpParam.`val` = item.milkingPlace?.number ?: 1
                } else {
                    parameterList.add(
                        Parameter(
                            "THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO",
                            item.milkingPlace?.number ?: 1
                        )
                    )
                }
            }

            // Project-specific milking parameters override any generated value with the same name
            val milkingParams = project.configurationMilkingParameters
            // All entries with the key are removed, so duplicates go too, and the override is
            // appended at the end. A null map leaves the list unchanged.
            milkingParams?.forEach { entry ->
                parameterList.removeAll { it.name == entry.key }
                parameterList.add(Parameter(entry.key, entry.value))
            }
        }
    }
    return parameterList
}

/**
 * Returns the same five names and values that `getConfigurationParameters` adds only when
 * `newParameters` is true. Three of them are role 0 entries, empty-bail is role 0 with animal
 * identification, and ID confirmation is role 1 with animal identification.
 */
fun getNewParameters(): List<Parameter> {
    return listOf(
        Parameter("THOR_PARAM_MILKING_ENABLE_CONFIG_UI", 1),
        Parameter("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE", 0),
        Parameter("THOR_PARAM_MILKING_BLOOD_READING_TO_USE", 2),
        Parameter("THOR_PARAM_MILKING_ENABLE_EMPTY_BAIL_FUNCTION", 0),
        Parameter("THOR_PARAM_MILKING_ENABLE_ID_CONFIRMATION", 0)
    )
}
