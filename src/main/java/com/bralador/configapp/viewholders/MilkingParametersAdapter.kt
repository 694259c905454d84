/*
 * Shows parameter rows in a RecyclerView and picks a spinner, checkbox or range row from each
 * parameter's parameterType. Positions index a filtered view of the list. That view is rebuilt on
 * every call and keeps only enabled parameters whose label matches the filter text. Binding
 * installs listeners that redraw the list, so a checkbox can show or hide the parameters that
 * depend on it.
 */
package com.bralador.configapp.viewholders

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.domain.models.database.RealmPair
import com.bralador.configapp.domain.parameters.model.CheckboxParameter
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.SpinnerParameter
import com.bralador.configapp.utils.setParameterValue

/**
 * Adapter that will show rangePicker | Checkbox | Spinner base on the parameter type
 */

class MilkingParametersAdapter :
    RecyclerView.Adapter<MilkingParameterViewHolder>() {

    var parameters: List<Parameter> = listOf()
        private set

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setParameters(value: List<Parameter>) {
        parameters = value
        notifyDataSetChanged()
    }

    /**
     * Hands the update to the list extension and requests no redraw, so visible rows only change
     * when they are next bound.
     */
    fun setParameterValue(updatedParam: RealmPair) {
        parameters.setParameterValue(updatedParam)
    }

    /**
     * This text is matched against labelText as a case-insensitive substring, and an empty value
     * turns label filtering off. Setting it does not redraw, so a refresh has to follow.
     */
    private var filterLabelText = ""

    fun setFilterLabelText(text: String) {
        filterLabelText = text
    }

    /**
     * Disabled parameters are always dropped. For example, the filter "temp" keeps an enabled
     * "Milk Temperature" but not a disabled one.
     */
    private fun getFilteredParameters(): List<Parameter> {
        return parameters.filter {
            it.isEnabled && (filterLabelText.isEmpty() || it.labelText.contains(filterLabelText, ignoreCase = true))
        }
    }

    // RangedMilkingParameterViewHolder define Custom picker
    // SpinnerMilkingParameterViewHolder define Spinner
    // CheckboxMilkingParameterViewHolder define switch
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MilkingParameterViewHolder {
        // Any type other than spinner or checkbox gets the range row, whose bind expects a
        // RangeParameter.
        return when (viewType) {
            Parameter.TYPE_SPINNER -> SpinnerMilkingParameterViewHolder.create(parent)
            Parameter.TYPE_CHECKBOX -> CheckboxMilkingParameterViewHolder.create(parent)
            else -> RangedMilkingParameterViewHolder.create(parent)
        }
    }

    override fun getItemCount(): Int {
        return getFilteredParameters().size
    }

    override fun onBindViewHolder(holder: MilkingParameterViewHolder, position: Int) {
        val parameter = getFilteredParameters()[position]

        when(parameter.parameterType) {
            Parameter.TYPE_SPINNER -> {
                (holder as SpinnerMilkingParameterViewHolder).bind(parameter)
                (parameter as SpinnerParameter).valueChangeListener = {
                    notifyDataSetChanged()
                }
            }
            // Toggling the checkbox sets isEnabled on each dependent parameter to the checkbox
            // value and redraws, so the filter hides or reveals those dependents. With no
            // dependents, nothing happens.
            Parameter.TYPE_CHECKBOX -> {
                (holder as CheckboxMilkingParameterViewHolder).bind(parameter)
                (parameter as CheckboxParameter).valueChangeListener = { checkboxValue ->
                    (parameter as CheckboxParameter).dependedParameters?.forEach {
                        it.isEnabled = checkboxValue
                        notifyDataSetChanged()
                    }
                }
            }
            else -> (holder as RangedMilkingParameterViewHolder).bind(parameter)
        }
    }

    /**
     * Both this and onBindViewHolder read the same filtered position, so each row's holder type
     * matches the cast made when it is bound.
     */
    override fun getItemViewType(position: Int): Int = getFilteredParameters()[position].parameterType
}
