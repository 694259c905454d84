/*
 * Extension helpers that push a changed key/value pair into matching parameters and map a Boolean
 * to a view visibility.
 */
@file:JvmName("ExtensionsKt")

package com.bralador.configapp.utils

import android.view.View
import com.bralador.configapp.domain.models.database.RealmPair
import com.bralador.configapp.domain.parameters.model.Parameter

/**
 * Every parameter with a parameterKey element equal to the key receives the value; no match
 * changes nothing.
 */
fun List<Parameter>.setParameterValue(updatedParam: RealmPair){
    this.filter { it.parameterKey.firstOrNull { param -> param == updatedParam.key } != null }
        .forEach { it.setParameterValue(updatedParam.value) }
}

val Boolean.visibility: Int
    get() {
        // GONE also frees the view's layout space, unlike INVISIBLE.
        return if(this) View.VISIBLE else View.GONE
    }
