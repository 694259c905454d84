/*
 * Shows an error in an InformationDialog over MainActivity.instance, with the text given as a
 * string or a resource id, and drops it silently when no activity instance is set. The exception
 * and single-resource overloads delegate to the string overload with the default error title.
 */
package com.bralador.configapp.utils

import androidx.annotation.StringRes
import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.dialogs.frontline.InformationDialog

object ErrorService {
  fun displayError(@StringRes title: Int = R.string.error, text: String) {
    val activity = MainActivity.instance ?: return
    InformationDialog.show(activity, activity.getString(title), text)
  }

  fun displayError(@StringRes title: Int = R.string.error, @StringRes text: Int) {
    val activity = MainActivity.instance ?: return
    InformationDialog.show(activity, activity.getString(title), activity.getString(text))
  }

  fun displayError(e: Exception) {
    // An exception without a message is shown as the literal text "null".
    displayError(text = e.message ?: "null")
  }

  fun displayError(@StringRes e: Int) {
    displayError(text = MaToolApplication.getString(e))
  }
}
