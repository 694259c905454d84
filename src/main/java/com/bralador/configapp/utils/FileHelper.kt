/*
 * Locates the app's folder on external storage and gates file actions behind the read and write
 * storage permissions. If either permission is missing at call time, both are requested with
 * request code 1 and null is returned without running the action; otherwise the action's result is
 * returned.
 */
package com.bralador.configapp.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Environment
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File

object FileHelper {
  val MAIN_APP_EXTERNAL_FOLDER_NAME = "MATool"
  /**
   * Computed once, when the object is first used, from the external storage root plus the folder
   * name.
   */
  val MAIN_APP_EXTERNAL_FOLDER = Environment.getExternalStorageDirectory().toString() +
      "/" +
      MAIN_APP_EXTERNAL_FOLDER_NAME

  /**
   * Adapts a Unit action to the File? signature and discards the result.
   */
  fun executeOrRequestFilePermissionA(activity: Activity, action: () -> Unit) {
    executeOrRequestFilePermission(activity){
      action()
      null
    }
  }

  fun executeOrRequestFilePermission(activity: Activity, action: () -> File?): File? {
    if (
      ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
      ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
    ) {
      ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
      return null
    } else {
      return action()
    }
  }
}
