/*
 * Base for editable settings that keep an original and a current value typed as Any, while each
 * subclass converts between that value and a stored integer.
 */
package com.bralador.configapp.domain.parameters.model

import com.bralador.configapp.domain.models.database.RealmPair

import io.realm.RealmList

abstract class Parameter(
    val parameterType: Int,
    val labelText: String,
    val parameterKey: MutableList<String>,
    originalValue: Any,
    currentValue: Any,
    val infoResId: Int? = null,
) {
    var originalValue: Any = originalValue
    open var currentValue: Any = currentValue
    open var isEnabled: Boolean = true

    abstract fun getParameterValue(): Int
    abstract fun setParameterValue(source: Int)
    abstract fun isCurrentValueValid(): Boolean
    /**
     * Returns null unless a subclass supplies extra pairs to write along with this value.
     */
    open fun getExtraParametersToSet(paramsVersion: Int): RealmList<RealmPair>? {
        return null
    }

    companion object {
        val TYPE_RANGE_VALUE = 0
        val TYPE_SPINNER = 1
        val TYPE_CHECKBOX = 2
    }
}
