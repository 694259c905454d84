/*
 * Ranks access tiers by a number; hasAcces passes when this tier's level is at least the required
 * one, e.g. TS_DEALER (30) covers SETTING_PARAMETERS (20).
 */
package com.bralador.configapp.domain.models

import android.content.Context

enum class AccessLevel(val level: Int) {
    FARMER_PARAMETERS(0),
    MILKING_MARAMETERS(10),
    SETTING_PARAMETERS(20),
    TS_DEALER(30),
    EXPERT_CONFIGURATION_SETTINGS(40),
    DEVELOPER(50);

    fun hasAcces(requiredLevel: AccessLevel) = this.level >= requiredLevel.level

    companion object {
        fun getCurrentUserAccesLevel(c: Context): AccessLevel {
            // Returns DEVELOPER whatever Context is passed.
            return DEVELOPER
        }
    }
}
