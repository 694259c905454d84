/*
 * Holds the seven monitoring readings fetched from a device, and every field is nullable.
 */
package com.bralador.configapp.dialogs

data class MonitoringData(
    val startupCounter: Int?,
    val powerDownCounter: Int?,
    val faultRestartCounter: Int?,
    val firstUse: Int?,
    val totalRuntime: Int?,
    val runtimeSinceLastStartup: Int?,
    val supplyVoltage: Int?
)
