/*
 * Immutable record of a device's Bluetooth address, product and software codes and versions,
 * production code and three slots, each nullable and null by default.
 */
package com.bralador.configapp.dialogs

data class DeviceDetails(
        val btAddress: String? = null,
        val productCode: String? = null,
        val softwareProductCode: String? = null,
        val productVersion: String? = null,
        val softwareVersion: String? = null,
        val productionCode: String? = null,
        val slot1: String? = null,
        val slot2: String? = null,
        val slot3: String? = null
)
