/*
 * Builds the navigation requests that move from the farm profile details screen to each of its
 * destinations. Each companion factory returns a NavDirections that pairs an action resource id
 * with an argument Bundle. Actions that carry arguments use a private data class whose
 * getArguments writes its fields under fixed string keys, which the receiving screen must read
 * under the same names. Actions with no arguments use ActionOnlyNavDirections instead. The class
 * holds no state.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bralador.configapp.R

/**
 * The private constructor means the class is never instantiated, so callers can only reach the
 * companion factories.
 */
class FarmProfileDetailsFragmentDirections private constructor() {
  /**
   * Being a data class, two instances with the same projectId are equal and share a hash code.
   */
  private data class ActionFarmProfileDetailsFragmentToAddNoteFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_addNoteFragment

    /**
     * A fresh Bundle is built on every call, so changes a caller makes to one result do not affect
     * later calls.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The key "projectId" must match the argument name that the destination declares, or the
        // value will not be found there.
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  /**
   * Both fields have defaults, so the action can be built with no project: projectId is then -1
   * and allowToMoveFiles is false.
   */
  private data class ActionFarmProfileDetailsFragmentToCollectFilesFragment(
    public val projectId: Long = -1,
    public val allowToMoveFiles: Boolean = false
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_collectFilesFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        // Both values are always written, even when left at their defaults. The receiver therefore
        // sees an explicit -1 or false rather than a missing key.
        result.putBoolean("allowToMoveFiles", this.allowToMoveFiles)
        return result
      }
  }

  private data class ActionFarmProfileDetailsFragmentToConfigureFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_configureFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  private data class ActionFarmProfileDetailsFragmentToMilkingParametersFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_milkingParametersFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  private data class ActionFarmProfileDetailsFragmentToValidationFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_validationFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  private data class ActionFarmProfileDetailsFragmentToReplacementSelectionFragment2(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_replacementSelectionFragment2

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  /**
   * Like the collect-files action, projectId defaults to -1 when the caller supplies none.
   */
  private data class ActionFarmProfileDetailsFragmentToFarmProfileFormFragment(
    public val projectId: Long = -1
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_farmProfileFormFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  private data class ActionFarmProfileDetailsFragmentToProjectBackupsFragment(
    public val projectId: Long
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_farmProfileDetailsFragment_to_projectBackupsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putLong("projectId", this.projectId)
        return result
      }
  }

  /**
   * The factories declare NavDirections as their return type, which keeps the private data classes
   * out of callers' reach.
   */
  public companion object {
    public fun actionFarmProfileDetailsFragmentToAddNoteFragment(projectId: Long): NavDirections =
        ActionFarmProfileDetailsFragmentToAddNoteFragment(projectId)

    public fun
        /**
         * For example, a call with no arguments yields a Bundle holding projectId = -1 and
         * allowToMoveFiles = false. Named arguments let a caller set just one of the two values.
         */
        actionFarmProfileDetailsFragmentToCollectFilesFragment(projectId: Long = -1,
        allowToMoveFiles: Boolean = false): NavDirections =
        ActionFarmProfileDetailsFragmentToCollectFilesFragment(projectId, allowToMoveFiles)

    public fun actionFarmProfileDetailsFragmentToConfigureFragment(projectId: Long): NavDirections =
        ActionFarmProfileDetailsFragmentToConfigureFragment(projectId)

    public fun
        actionFarmProfileDetailsFragmentToMilkingParametersFragment(projectId: Long): NavDirections =
        ActionFarmProfileDetailsFragmentToMilkingParametersFragment(projectId)

    /**
     * ActionOnlyNavDirections carries only the action id, and its arguments Bundle is empty.
     */
    public fun actionFarmProfileDetailsFragmentToFarmHistoryFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_farmProfileDetailsFragment_to_farmHistoryFragment)

    public fun
        actionFarmProfileDetailsFragmentToValidationFragment(projectId: Long): NavDirections =
        ActionFarmProfileDetailsFragmentToValidationFragment(projectId)

    public fun
        actionFarmProfileDetailsFragmentToFarmProfilesFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_farmProfileDetailsFragment_to_farmProfilesFragment)

    /**
     * The trailing "2" in this name mirrors the action resource id it wraps, so keep the two in
     * step if either is renamed.
     */
    public fun actionFarmProfileDetailsFragmentToReplacementSelectionFragment2(projectId: Long):
        NavDirections = ActionFarmProfileDetailsFragmentToReplacementSelectionFragment2(projectId)

    public fun
        /**
         * Omitting projectId here passes -1 to the destination.
         */
        actionFarmProfileDetailsFragmentToFarmProfileFormFragment(projectId: Long = -1): NavDirections
        = ActionFarmProfileDetailsFragmentToFarmProfileFormFragment(projectId)

    public fun
        actionFarmProfileDetailsFragmentToProjectBackupsFragment(projectId: Long): NavDirections =
        ActionFarmProfileDetailsFragmentToProjectBackupsFragment(projectId)

    /**
     * This destination, like the farm history and farm profiles actions, takes no arguments from
     * this screen.
     */
    public fun actionFarmProfileDetailsFragmentToBmlFileSelectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_farmProfileDetailsFragment_to_bmlFileSelectionFragment)
  }
}
