/*
 * Relays spinner selections to the automation panel selection handler; clearing the selection is
 * ignored.
 */
package com.bralador.configapp.fragments

import android.view.View
import android.widget.AdapterView
import com.bralador.configapp.domain.models.AutomationPanel

internal class AutomationPanelSpinnerListener(val setAutomationPanel: AutomationPanelSelectionHandler) :
    AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Throws ClassCastException if the adapter supplies an item that is not an
        // AutomationPanel.
        val code = parent.getItemAtPosition(position) as AutomationPanel
        this.setAutomationPanel.invoke(code)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
