/*
 * Lets the fragment's validateFarmSize be passed around as a function that takes a message
 * callback.
 */
package com.bralador.configapp.fragments

internal class ValidateFarmSizeReference(private val fragment: FarmProfileFormFragment) : Function1<(String) -> Unit, Unit> {
    override operator fun invoke(callback: (String) -> Unit) {
        fragment.validateFarmSize(callback)
    }
}
