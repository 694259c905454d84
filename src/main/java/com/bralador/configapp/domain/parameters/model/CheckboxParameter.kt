/*
 * Models an on/off setting stored as 1 or 0. Assigning currentValue enables the dependent
 * parameters and disables the exclusion parameters when ticked, does the reverse when unticked,
 * then notifies the listener.
 */
package com.bralador.configapp.domain.parameters.model

import com.bralador.configapp.MaToolApplication

class CheckboxParameter : Parameter {

    var valueChangeListener: ((Boolean) -> Unit)? = null
    var dependedParameters: List<Parameter>?
    var exclusionParameters: List<Parameter>?

    override var currentValue: Any = super.currentValue
        set(value) {
            field = value
            // Dependent parameters are enabled only while the box is ticked.
            dependedParameters?.forEach { it.isEnabled = value as Boolean }
            // Exclusion parameters mirror this and are enabled only while it is unticked; a
            // non-Boolean value throws at the cast.
            exclusionParameters?.forEach { it.isEnabled = !(value as Boolean) }
            // The listener runs last, so it sees the updated enable states.
            valueChangeListener?.invoke(value as Boolean)
        }


    constructor(
        labelText: String,
        parameterKey: MutableList<String>,
        originalValue: Boolean,
        infoResId: Int? = null,
        currentValue: Boolean = originalValue,
        dependedParameters: List<Parameter>? = null
    ) : super(
        TYPE_CHECKBOX, labelText, parameterKey, originalValue, currentValue, infoResId
    ) {
        this.dependedParameters = dependedParameters
        exclusionParameters = null
    }


    constructor(
        labelText: Int,
        parameterKey: MutableList<String>,
        originalValue: Boolean,
        infoResId: Int? = null,
        currentValue: Boolean = originalValue,
        dependedParameters: List<Parameter>? = null
    ) : this(
        MaToolApplication.getString(labelText), parameterKey,
        originalValue, infoResId, currentValue, dependedParameters
    )

    override fun getParameterValue(): Int {
        return if (currentValue as Boolean) 1 else 0
    }

    override fun setParameterValue(source: Int) {
        // Any source other than 1 reads as false. Assigning currentValue afterwards runs the
        // setter, so linked parameters and the listener update as well.
        originalValue = source == 1
        currentValue = originalValue
    }

    override fun isCurrentValueValid(): Boolean = true
}
