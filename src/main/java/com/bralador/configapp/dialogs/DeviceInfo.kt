/*
 * Holds the fields of DeviceDetails minus the three slots, each nullable and null by default.
 */
package com.bralador.configapp.dialogs

data class DeviceInfo(
    val btAddress: String? = null,
    val productCode : String? = null,
    val softwareProductCode : String? = null,
    val productVersion : String? = null,
    val softwareVersion : String? = null,
    val productionCode: String? = null
)
