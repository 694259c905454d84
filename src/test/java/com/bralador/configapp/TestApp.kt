package com.bralador.configapp

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.utils.Preferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** What the app tests start from: a logged-in user on MainActivity, with every permission granted and Bluetooth on. */
object TestApp {

    fun startMain(user: String = "tester"): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*MainActivity.ALL_NEEDED_PERMISSONS, Manifest.permission.CAMERA)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Preferences.setLoggedUser(user)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun navigate(activity: MainActivity, destination: Int, args: Bundle? = null) {
        activity.findNavController(R.id.nav_host_fragment).navigate(destination, args)
        idle()
    }

    /** Runs what the main thread has queued, then lets background work (the controller, coroutines) go on for [ms]. */
    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idle()
        var left = ms
        while (left > 0) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            left -= 20
        }
    }

    /** Waits up to [ms] for [done], running the main thread meanwhile. */
    fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
        var left = ms
        while (!done() && left > 0) {
            idle(20)
            left -= 20
        }
        return done()
    }

    /** The texts shown in the latest dialog, or in the activity when no dialog shows. */
    fun shownTexts(activity: Activity): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        val root = if (dialog != null && dialog.isShowing) dialog.window!!.decorView else activity.window.decorView
        return texts(root)
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
