/*
 * Returns the name of the SCB in the entry the shared holder currently points to, or an empty
 * string when that SCB has no name.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.SCB
import kotlin.jvm.internal.Ref

internal class ScbNameProvider(private val toConfigure: Ref.ObjectRef<MutableMap.MutableEntry<SCB, MutableSet<Int>>>) :
    Function0<String> {
    override fun invoke(): String {
        return toConfigure.element!!.key.name ?: ""
    }
}
