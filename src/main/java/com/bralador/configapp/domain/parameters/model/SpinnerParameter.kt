/*
 * Models a choice among fixed options. allValues holds the stored numbers, and
 * allValuesDisplayText holds the matching shown values at the same indexes. currentValue is always
 * compared as a display value. Setting currentValue or isEnabled recomputes which dependent
 * parameters are enabled.
 */
package com.bralador.configapp.domain.parameters.model

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.domain.models.database.RealmPair

import io.realm.RealmList

import java.util.HashMap

open class SpinnerParameter : Parameter {


    constructor(
        labelText: String,
        parameterKey: MutableList<String>,
        allValues: Array<Double>,
        allValuesDisplayText: Array<Any>,
        originalValue: Any,
        unit: String? = null,
        infoResId: Int? = null,
        currentValue: Any = originalValue
    ) : super(
        TYPE_SPINNER, labelText, parameterKey, originalValue, currentValue, infoResId
    ) {
        this.allValues = allValues
        this.allValuesDisplayText = allValuesDisplayText
        this.unit = unit
    }


    constructor(
        labelText: Int,
        parameterKey: MutableList<String>,
        allValues: Array<Double>,
        allValuesDisplayText: Array<Any>,
        originalValue: Any,
        unit: String? = null,
        infoResId: Int? = null,
        currentValue: Any = originalValue
    ) : this(
        MaToolApplication.getString(labelText), parameterKey,
        allValues, allValuesDisplayText, originalValue, unit, infoResId, currentValue
    )

    val allValues: Array<Double>
    val allValuesDisplayText: Array<Any>
    val unit: String?

    override var isEnabled: Boolean = true
        set(value) {
            field = value
            // Disabling the spinner disables every dependent parameter, whatever option is
            // selected.
            enableDependedParameters()
        }

    override var currentValue: Any = super.currentValue
        set(value) {
            field = value
            enableDependedParameters()
            // The listener receives the new display value after the dependents have been updated.
            valueChangeListener?.invoke(field)
        }

    var extraParametersMap: HashMap<Any, RealmList<RealmPair>>? = null
        get() {
            return field
        }

    var dependedParameters: List<Pair<Parameter, Any>>? = null

    var valueChangeListener: ((Any) -> Unit)? = null

    override fun getExtraParametersToSet(paramsVersion: Int): RealmList<RealmPair>? {
        // The lookup key is the display value, so map keys must be display values; a missing entry
        // yields null.
        return extraParametersMap?.get(currentValue)
    }

    private fun enableDependedParameters() {
        dependedParameters?.forEach {
            // Each pair names a parameter and the display value that enables it; with a pair (p,
            // "On"), p stays enabled only while the spinner is enabled and shows "On".
            it.first.isEnabled = isEnabled && it.second == currentValue
        }
    }

    override fun getParameterValue(): Int {
        // Example: with allValues [0.0, 5.0] and display texts ["Off", "5"], the value "5" gives
        // index 1, so this returns 5.
        val index = allValuesDisplayText.indexOf(currentValue)
        return allValues[index].toInt()
    }

    override fun setParameterValue(source: Int) {
        val index = allValues.indexOf(source.toDouble())
        // A source that is not in allValues leaves both values unchanged.
        if (index != -1) {
            originalValue = allValuesDisplayText[index]
            currentValue = originalValue
        }
    }

    override fun isCurrentValueValid(): Boolean =
        allValuesDisplayText.contains(currentValue)
}
