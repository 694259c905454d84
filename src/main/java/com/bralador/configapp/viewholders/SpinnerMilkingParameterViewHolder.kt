/*
 * Binds a spinner parameter into a SpinnerView row with a title, an optional help icon, the list
 * of display texts and the selected entry. The chosen entry's display text is written back to the
 * parameter's currentValue. Holders are recycled, so each bind resets the listeners and help icon
 * left by the previous parameter.
 */
package com.bralador.configapp.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.bralador.configapp.R
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter
import com.bralador.configapp.views.CustomSpinner
import com.bralador.configapp.views.SpinnerView

class SpinnerMilkingParameterViewHolder(itemView: View) :
    MilkingParameterViewHolder(itemView) {

    val parameterSpinner: SpinnerView =
        itemView.findViewById(R.id.parameterSpinner)

    companion object {
        fun create(
            parent: ViewGroup
        ) = SpinnerMilkingParameterViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_parameter_spinner,
                parent,
                false
            )
        )
    }

    fun bind(parameter: Parameter) {
        // Throws ClassCastException unless the parameter is a SpinnerParameter.
        parameter as SpinnerParameter
        parameterSpinner.findViewById<TextView>(R.id.view_spinner_item_title).text = parameter.labelText
        parameterSpinner.findViewById<TextView>(R.id.view_spinner_item_title).visibility = View.VISIBLE
        // The old listener still refers to the previously bound parameter. Clearing it keeps the
        // data and selection changes below from writing into that parameter.
        parameterSpinner.findViewById<CustomSpinner>(R.id.view_spinner_spinner).onItemSelectedListener = null
        // Both branches set the click listener and the visibility, so nothing carries over from a
        // recycled row.
        if (parameter.infoResId != null) {
            parameterSpinner.findViewById<ImageView>(R.id.view_spinner_item_help).setOnClickListener { parameter.infoResId?.let { showHelpDialog(it) } }
            parameterSpinner.findViewById<ImageView>(R.id.view_spinner_item_help).visibility = View.VISIBLE
        }else {
            parameterSpinner.findViewById<ImageView>(R.id.view_spinner_item_help).setOnClickListener(null)
            parameterSpinner.findViewById<ImageView>(R.id.view_spinner_item_help).visibility = View.GONE
        }

        parameterSpinner.apply {
            findViewById<CustomSpinner>(R.id.view_spinner_spinner).onItemSelectedListener = null
            updateSpinnerData(parameter.allValuesDisplayText)
            // Selects the index of currentValue among the display texts; for example, "High" in
            // ["Low","High"] gives 1. indexOf returns -1 when the value is absent.
            findViewById<CustomSpinner>(R.id.view_spinner_spinner).setSelection(
                parameter.allValuesDisplayText.indexOf(
                    parameter.currentValue
                )
            )
            findViewById<CustomSpinner>(R.id.view_spinner_spinner).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        // Stores the display text itself, not the position, so picking 0 in
                        // ["Low","High"] stores "Low".
                        parameter.currentValue =
                            parameter.allValuesDisplayText[pos]
                    }

                    // Losing the selection leaves currentValue unchanged.
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
        }
    }
}
