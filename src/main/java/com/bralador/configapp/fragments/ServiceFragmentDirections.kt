/*
 * Builds navigation directions from the service screen to three destinations: one carries a
 * parameters wrapper, one carries no arguments, and one carries a project id and a move-files
 * flag. The class has a private constructor and the direction classes are private, so the
 * companion functions are the only way to get these objects, typed as NavDirections. Each one
 * pairs an action id with a Bundle built when getArguments is called.
 */
package com.bralador.configapp.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.bralador.configapp.R
import com.bralador.javacomm.bt.wrapers.ThorApplicationParametersWrapper
import java.io.Serializable

class ServiceFragmentDirections private constructor() {
  private data class ActionServiceFragmentToConnectivityPatametersFragment(
    val parametersWrapper: ThorApplicationParametersWrapper
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      // The wrapper type is checked at run time. Parcelable is preferred, Serializable is the
      // fallback, and any other type throws, so navigation fails instead of dropping the argument.
      if (Parcelable::class.java.isAssignableFrom(ThorApplicationParametersWrapper::class.java)) {
        result.putParcelable("parametersWrapper", this.parametersWrapper as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(ThorApplicationParametersWrapper::class.java)) {
        result.putSerializable("parametersWrapper", this.parametersWrapper as Serializable)
      } else {
        throw UnsupportedOperationException(ThorApplicationParametersWrapper::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }

    override fun getActionId(): Int = R.id.action_serviceFragment_to_connectivityPatametersFragment
  }

  /**
   * The defaults of -1 and false match the companion factory, so both keys are always written to
   * the Bundle, even when the caller passes neither.
   */
  private data class ActionServiceFragmentToCollectFilesFragment(
    val projectId: Long = -1,
    val allowToMoveFiles: Boolean = false
  ) : NavDirections {
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putLong("projectId", this.projectId)
      result.putBoolean("allowToMoveFiles", this.allowToMoveFiles)
      return result
    }

    override fun getActionId(): Int = R.id.action_serviceFragment_to_collectFilesFragment
  }

  companion object {
    fun actionServiceFragmentToConnectivityPatametersFragment(parametersWrapper:
        ThorApplicationParametersWrapper): NavDirections =
        ActionServiceFragmentToConnectivityPatametersFragment(parametersWrapper)

    fun actionServiceFragmentToSoftwareSelectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_serviceFragment_to_softwareSelectionFragment)

    fun actionServiceFragmentToCollectFilesFragment(projectId: Long = -1,
        allowToMoveFiles: Boolean = false): NavDirections =
        ActionServiceFragmentToCollectFilesFragment(projectId, allowToMoveFiles)
  }
}
