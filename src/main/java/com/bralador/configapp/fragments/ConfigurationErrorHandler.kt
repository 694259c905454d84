/*
 * Records a failed configuration: the throwable's simple class name and message go into a new
 * ConfigurationError, which is linked to the current device and stored through
 * SaveErrorTransaction.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice
import com.bralador.configapp.domain.models.database.ConfigurationError
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB
import kotlin.jvm.internal.Ref

class ConfigurationErrorHandler(
    val fragment: ConfigureFragment,
    private val device: Ref.ObjectRef<ConfigurableDevice?>
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        val e = ConfigurationError().apply {
            type = it::class.java.simpleName
            message = it.message

            // Only SCB and Leaf devices get linked; a null or other device leaves both links
            // empty.
            if (device.element is SCB) {
                scb = device.element as SCB
            } else if (device.element is Leaf) {
                leaf = device.element as Leaf
            }
        }

        fragment.realm.executeTransaction(
            SaveErrorTransaction(this, e)
        )
    }
}
