/*
 * Builds the navigation actions that leave the farm profile form: one to the details screen
 * carrying a projectId, and one to milking place selection carrying the available and optionally
 * preselected milking place numbers. The action classes are private, so callers get them only
 * through the companion factory functions, which return the NavDirections interface. Each
 * getArguments call builds a fresh Bundle whose keys must match the names the destination reads.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.bralador.configapp.R

internal class FarmProfileFormFragmentDirections private constructor() {
  private data class ActionFarmProfileFormFragmentToFarmProfileDetailsFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileFormFragment_to_farmProfileDetailsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  private data class ActionFarmProfileFormFragmentToParlourStateChangeMilkingPlaceSelectionFragment(
    public val mpNumbers: IntArray,
    public val mpNumbersSelected: IntArray? = null
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.action_farmProfileFormFragment_to_parlourStateChangeMilkingPlaceSelectionFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putIntArray("mpNumbers", this.mpNumbers)
        // A null preselection is stored as a null entry, so the key is present but holds no array.
        result.putIntArray("mpNumbersSelected", this.mpNumbersSelected)
        return result
      }
  }

  public companion object {
    public fun actionFarmProfileFormFragmentToFarmProfileDetailsFragment(projectId: Long):
        NavDirections =
        ActionFarmProfileFormFragmentToFarmProfileDetailsFragment(projectId)

    public fun
        actionFarmProfileFormFragmentToParlourStateChangeMilkingPlaceSelectionFragment(mpNumbers:
        IntArray, mpNumbersSelected: IntArray? = null): NavDirections =
        ActionFarmProfileFormFragmentToParlourStateChangeMilkingPlaceSelectionFragment(mpNumbers,
        mpNumbersSelected)
  }
}
