/*
 * Turns a Boolean into localized text through the given Context, choosing between two string
 * resources for true and false.
 */
@file:JvmName("ExtensionsBooleanKt")

package com.bralador.configapp

import android.content.Context

fun Boolean.toOnOffString(context: Context): String {
	return context.getString(if (this) R.string.on else R.string.off)
}

fun Boolean.toAirwashReactionString(context: Context): String {
	return context.getString(if (this) R.string.at_confirm_point else R.string.at_take_off)
}
