/*
 * Queries the Play in-app update service in two independent ways. checkForUpdates passes the
 * availability code to a callback, and perfromAppUpdate launches an immediate update when one is
 * offered. Each call builds its own manager and waits for the asynchronous info task, and no state
 * is shared between them.
 */
package com.bralador.configapp.utils

import android.app.Activity
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

object AppUpdateHelper {

    fun checkForUpdates(context: Context, listener: (Int) -> Unit) {
        val appUpdateManager = AppUpdateManagerFactory.create(context)

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { listener(it.updateAvailability()) }
        // On failure the listener receives -1 instead of an availability code, so callers must
        // handle that value too.
        appUpdateInfoTask.addOnFailureListener { listener(-1); it.printStackTrace() }
    }

    fun perfromAppUpdate(activity: Activity, updateRequestCode: Int) {
        val appUpdateManager = AppUpdateManagerFactory.create(activity)

        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener {
            // The flow starts only when an update exists and the immediate type is permitted.
            // Otherwise, or on a failed task, nothing happens and nothing is reported.
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {
                // The outcome comes back to the activity's result handling under
                // updateRequestCode.
                appUpdateManager.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, activity, updateRequestCode)
            }
        }
    }
}
