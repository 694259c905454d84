/*
 * Declares the read-only properties through which configurable devices of different types are
 * handled alike.
 */
package com.bralador.configapp.domain.models.database

import com.bralador.configapp.domain.models.DeviceType

interface ConfigurableDevice {
    val type: DeviceType
    val address: Int
    val id: Long
    val iconResId: Int
    val positionNumber: Int
    val swVersion : String
}
