/*
 * Reacts to a new automation panel choice: stores it on the form fragment, copies its code onto
 * the detached project copy when one exists, then refreshes the button configuration.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.AutomationPanel

internal class AutomationPanelSelectionHandler(private val fragment: FarmProfileFormFragment) : Function1<AutomationPanel, Unit> {
   override operator fun invoke(code: AutomationPanel) {
      fragment.currentAutomationPanel = code
      val detachedProjectCopy = fragment.detachedProjectCopy
      if (detachedProjectCopy != null) {
         detachedProjectCopy.automationPlateProductCode = fragment.currentAutomationPanel.getCode()
      }

      fragment.refreshButtonConfiguration()
   }
}
