/*
 * Opens the private "MaTool" shared preferences file through the application instance, which must
 * exist.
 */
@file:JvmName("PreferencesKt")

package com.bralador.configapp.utils

import android.content.Context
import android.content.SharedPreferences
import com.bralador.configapp.MaToolApplication

fun getPreferences(): SharedPreferences {
    return MaToolApplication.instance.getSharedPreferences("MaTool", Context.MODE_PRIVATE)
}
