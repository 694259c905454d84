/*
 * Models a numeric setting bounded by minValue and maxValue. The shown Double is multiplied by
 * parameterScaling to get the stored integer and divided by it on load. The Int-label constructor
 * resolves its label through MaToolApplication.getString and then delegates to the String one.
 */
package com.bralador.configapp.domain.parameters.model

import com.bralador.configapp.MaToolApplication

open class RangeParameter : Parameter {
    constructor(
        labelText: String,
        parameterKey: MutableList<String>,
        minValue: Double,
        maxValue: Double,
        defaultValue: Double,
        step: Double? = null,
        unit: String = "",
        infoResId: Int? = null,
        originalValue: Double = defaultValue,
        currentValue: Double = originalValue,
        parameterScaling: Double = 1000.0
    ) : super(
        TYPE_RANGE_VALUE, labelText, parameterKey, originalValue, currentValue, infoResId

    ) {
        this.minValue = minValue
        this.maxValue = maxValue
        this.defaultValue = defaultValue
        this.unit = unit
        this.parameterScaling = parameterScaling
    }

    constructor(
        labelText: Int,
        parameterKey: MutableList<String>,
        minValue: Double,
        maxValue: Double,
        defaultValue: Double,
        step: Double? = null,
        unit: String = "",
        infoResId: Int? = null,
        originalValue: Double = defaultValue,
        currentValue: Double = originalValue,
        parameterScaling: Double = 1000.0
    ) : this(
        MaToolApplication.getString(labelText),
        parameterKey,
        minValue,
        maxValue,
        defaultValue,
        step,
        unit,
        infoResId,
        originalValue,
        currentValue,
        parameterScaling
    )

    val minValue: Double
    val maxValue: Double
    val defaultValue: Double
    val unit: String
    val parameterScaling: Double  // factor between the displayed value and the stored integer value


    /**
     * Example with the default scaling of 1000: 1.2345 becomes 1234.5, adding 0.5 gives 1235.0,
     * and the floor returns 1235.
     */
    override fun getParameterValue(): Int {
        // Rounds to the nearest integer, so a product landing just under a whole number
        // keeps that whole number.
        return Math.floor((currentValue as Double) * parameterScaling + 0.5).toInt()
    }


    override fun setParameterValue(source: Int) {
        // Int divided by Double yields a Double, so nothing is truncated; with scaling 1000, a
        // source of 1500 becomes 1.5.
        originalValue = source / parameterScaling
        currentValue = originalValue
    }

    /**
     * Both bounds are inclusive, so minValue and maxValue themselves count as valid.
     */
    override fun isCurrentValueValid(): Boolean =
        (currentValue as Double) in minValue..maxValue

    override fun toString(): String {
        // Prints the key list followed by the current value, for example [A, B] 1.5.
        return "$parameterKey $currentValue"
    }

}
