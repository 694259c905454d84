package com.bralador.configapp.viewholders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bralador.configapp.R
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.views.CheckboxItemView

/**
 * CheckboxMilkingParameterViewHolder is a MilkingParameterViewHolder that
 * binds a given Parameter with the CheckboxItemView.
 * @param itemView the itemView of the item to be recycled
 * @property[parameterCheckbox] the CheckboxItemView which represents the Parameter to the user
 * @constructor Creates a CheckboxMilkingParameterViewHolder with the layout view_holder_parameter_checkbox
 */
class CheckboxMilkingParameterViewHolder(itemView: View) : MilkingParameterViewHolder(itemView) {

    /**
     * Companion to enable using the create() function
     */
    companion object {

        /**
         * Creates a CheckboxMilkingParameterViewHolder with the layout view_holder_parameter_checkbox.
         * @param parent the ViewGroup that will contain this item.
         */
        fun create(parent: ViewGroup): CheckboxMilkingParameterViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val view = layoutInflater.inflate(
                R.layout.view_holder_parameter_checkbox,
                parent,
                false
            )

            return CheckboxMilkingParameterViewHolder(view)
        }
    }

    val parameterCheckbox = itemView.findViewById<CheckboxItemView>(R.id.parameterCheckbox)

    /**
     * bind binds the given parameter to the CheckboxItemView.
     * Changing the state in the view sets the parameter and vice versa.
     * @param parameter the Parameter which should be bound
     */
    fun bind(parameter: Parameter) {
        parameterCheckbox.setTitle(parameter.labelText)
        // currentValue must hold a Boolean for a checkbox parameter; any other type, or null,
        // makes this cast throw.
        parameterCheckbox.isChecked = parameter.currentValue as Boolean
        // The callback writes straight into the bound Parameter, so the model follows every toggle
        // without a separate save step.
        parameterCheckbox.onCheckboxClicked = { isChecked ->
            parameter.currentValue = isChecked
        }

        // Both branches set the help listener and icon visibility because a recycled holder keeps
        // whatever the previous parameter left there.
        if(parameter.infoResId != null) {
            parameterCheckbox.onHelpClickListener = {
                // infoResId is read again when the help icon is clicked, not captured at bind
                // time.
                showHelpDialog(parameter.infoResId!!)
            }
            val helpIcon = itemView.findViewById<ImageView>(R.id.view_checkbox_item_help)
            helpIcon.visibility = View.VISIBLE
        } else {
            // An empty listener replaces the one from an earlier bind, so tapping help does
            // nothing.
            parameterCheckbox.onHelpClickListener = {

            }
            val helpIcon = itemView.findViewById<ImageView>(R.id.view_checkbox_item_help)
            helpIcon.visibility = View.GONE
        }



    }
}
