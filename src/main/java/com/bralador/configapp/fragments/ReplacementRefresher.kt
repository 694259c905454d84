/*
 * Refreshes both fragment adapters and, once the shared device's entry in toConfigure is no longer
 * marked to replace, calls finishReplacement.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.ConfigurableDevice

import kotlin.jvm.internal.Ref

internal class ReplacementRefresher(private val device: Ref.ObjectRef<ConfigurableDevice>, private val fragment: ReplacementFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.adapter.notifyDataSetChanged()
        fragment.toReplaceAdapter.notifyDataSetChanged()
        // find matches with ==, so ConfigurableDevice's equals decides the match; when no entry
        // matches, the replacement is not finished.
        val replacement = fragment.toConfigure.find { it.device == device.element }
        if (replacement != null && !replacement.isToReplace) {
            fragment.finishReplacement()
        }
    }
}
