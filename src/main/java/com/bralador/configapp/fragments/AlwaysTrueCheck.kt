/*
 * Condition callback whose invoke reports true on every call.
 */
package com.bralador.configapp.fragments

internal object AlwaysTrueCheck : Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
