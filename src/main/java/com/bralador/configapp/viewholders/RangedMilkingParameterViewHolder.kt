/*
 * Binds a range parameter into a RangeTableView row that shows a two-row table of range, default
 * and current values, an editable current value and an optional help icon. Text typed into the row
 * is parsed and written straight back to the parameter's currentValue.
 */
package com.bralador.configapp.viewholders

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bralador.configapp.R
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.views.RangeTableView

class RangedMilkingParameterViewHolder(itemView: View) :
    MilkingParameterViewHolder(itemView) {

    val parameterRange: RangeTableView =
        itemView.findViewById(R.id.parameterRange)

    companion object {
        fun create(
            parent: ViewGroup
        ) = RangedMilkingParameterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_parameter_range,
                parent,
                false
            )
        )

    }

    @SuppressLint("ResourceType")
    fun bind(parameter: Parameter) {
        // Throws ClassCastException for any other Parameter subtype, so only range parameters may
        // be routed here.
        parameter as RangeParameter
        // The first triple holds the column headings and the second holds the matching values. The
        // range is the minimum and maximum joined by a hyphen.
        val tableValues = Pair(
            Triple(
                context.getString(R.string.fragment_milking_parameters_cs_range),
                context.getString(R.string.fragment_milking_parameters_cs_default),
                context.getString(R.string.fragment_milking_parameters_cs_current)
            ),
            Triple(
                "${parameter.minValue}-${parameter.maxValue}",
                parameter.defaultValue.toString(),
                parameter.currentValue.toString()
            )
        )
        parameterRange.apply {
            // The current value is prefilled only when it differs from originalValue. Blank or
            // unparseable text keeps the previous value, so "abc" leaves it unchanged while "3.5"
            // stores 3.5.
            setup(parameter.labelText, tableValues, parameter.labelText, "",
                onHelpClicked = {
                    parameter.infoResId?.let { showHelpDialog(it) }
                },
                currentValue = if (parameter.currentValue != parameter.originalValue) parameter.currentValue.toString() else null,
                textChangedListener = {
                    val v = if (it.isNullOrBlank()) null else it.toString().toDoubleOrNull()
                    parameter.currentValue = v ?: parameter.currentValue})
            // The help icon is hidden when the parameter has no info resource.
            findViewById<ImageView>(R.id.view_checkbox_item_help).visibility =
                if (parameter.infoResId == null) View.GONE else View.VISIBLE
        }

        // A disabled parameter collapses its row to zero height rather than being removed.
        if (parameter.isEnabled) itemView.visibility = View.VISIBLE else itemView.visibility = View.GONE


    }

}
