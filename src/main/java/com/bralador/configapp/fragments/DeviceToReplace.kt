/*
 * Pairs a configurable device with a mutable flag marking it for replacement.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice

data class DeviceToReplace(
    val device: ConfigurableDevice,
    var isToReplace: Boolean = false
)
