/*
 * Provides a navigation action from the troubleshooting screen to the configuration features
 * screen that carries no arguments.
 */
package com.bralador.configapp.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bralador.configapp.R

class TroubleshootingFragmentDirections private constructor() {
  companion object {
    fun actionTroubleshootingFragmentToConfigurationFeaturesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_troubleshootingFragment_to_configurationFeaturesFragment)
  }
}
