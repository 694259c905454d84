/*
 * Builds the navigation actions that leave the farm profiles list: to the form with an optional
 * projectId, to the details screen with a required projectId, and to software selection with no
 * arguments.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bralador.configapp.R

internal class FarmProfilesFragmentDirections private constructor() {
  private data class ActionFarmProfilesFragmentToFarmProfileFormFragment(
    public val projectId: Long = -1L
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfilesFragment_to_farmProfileFormFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  private data class ActionFarmProfilesFragmentToFarmProfileDetailsFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfilesFragment_to_farmProfileDetailsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  public companion object {
    /**
     * With the default, the form receives projectId -1, the same value
     * FarmProfileFormFragmentArgs.fromBundle yields when the key is missing.
     */
    public fun actionFarmProfilesFragmentToFarmProfileFormFragment(projectId: Long = -1L):
        NavDirections = ActionFarmProfilesFragmentToFarmProfileFormFragment(projectId)

    public fun actionFarmProfilesFragmentToFarmProfileDetailsFragment(projectId: Long): NavDirections
        = ActionFarmProfilesFragmentToFarmProfileDetailsFragment(projectId)

    /**
     * ActionOnlyNavDirections carries only the action id and an empty argument Bundle, since this
     * destination takes no data.
     */
    public fun actionFarmProfilesFragmentToSoftwareSelectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_farmProfilesFragment_to_softwareSelectionFragment)
  }
}
