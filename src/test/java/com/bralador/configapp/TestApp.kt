package com.bralador.configapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.utils.FileHelper
import com.bralador.configapp.utils.Preferences
import com.bralador.configapp.views.RoundProgressView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/** What the app tests start from: a logged-in user on MainActivity, with every permission granted and Bluetooth on. */
object TestApp {

    init {
        // As on a phone, a spinner reports a selection on layout, and only when it changed.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
    }

    fun startMain(user: String = "tester"): MainActivity = startMainController(user).get()

    /** As startMain, with the controller that can take the activity to its end (a new start after the app ended). */
    fun startMainController(user: String = "tester"): ActivityController<MainActivity> {
        // On a phone the app's folder, a value taken once a process, lies in the external storage, where
        // FileProvider shares from. Here the tests share one process and each gets a new storage: keep the app's.
        File(FileHelper.MAIN_APP_EXTERNAL_FOLDER).parentFile!!.let { it.mkdirs(); ShadowEnvironment.setExternalStorageDirectory(it.toPath()) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*MainActivity.ALL_NEEDED_PERMISSONS, Manifest.permission.CAMERA)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        Preferences.setLoggedUser(user)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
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

    /**
     * Waits until the ring of the latest dialog that has one is set to its end (what the dialog asked of the
     * controller is done), or until the dialog gives way. Meanwhile animations stand still (what is queued on the
     * main thread runs). On a phone the ring's spinner turns until the result comes; under Robolectric each idle
     * runs animations to their end, an endless one stops after two turns, and a result that comes in the last turn
     * never reaches the checkmark.
     */
    fun waitDone(ms: Long = 15_000): Boolean {
        val latest = ShadowDialog.getLatestDialog()
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.dialog_content_configure_connect_to_round_progress) != null }
        val ring = dialog.findViewById<RoundProgressView>(R.id.dialog_content_configure_connect_to_round_progress)
        paused(ms, clock = false) { ring.targetProgress == 1f || !dialog.isShowing || ShadowDialog.getLatestDialog() !== latest }
        return ring.targetProgress == 1f
    }

    /** Waits until a dialog other than [shown] is the latest, the clock and the animations going on as on a phone. */
    fun waitNext(shown: Dialog, ms: Long = 15_000): Boolean = paused(ms, clock = true) { ShadowDialog.getLatestDialog() !== shown }

    /** Runs the main thread until [done] or for [ms], with frames drawn only as the clock goes on ([clock]: 20 ms a step). */
    private fun paused(ms: Long, clock: Boolean, done: () -> Boolean): Boolean {
        ShadowChoreographer.setPaused(true)
        try {
            var left = ms
            while (!done() && left > 0) {
                if (clock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                else shadowOf(Looper.getMainLooper()).idle().also { Thread.sleep(20) }
                left -= 20
            }
            return done()
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    /** Drags a list row away to the left, as a finger does (a swipe to delete), and lets it go. */
    fun swipeAway(list: RecyclerView, position: Int) {
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        val start = SystemClock.uptimeMillis()
        val touch = { action: Int, x: Float, at: Long -> list.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, item.top + item.height / 2f, 0)) }
        touch(MotionEvent.ACTION_DOWN, list.width * 0.9f, 0)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, list.width * (0.9f - 0.09f * i), 20L * i)
        touch(MotionEvent.ACTION_UP, 0f, 220)
        idle(500)
    }

    /** The texts shown in the latest dialog, or in the activity when no dialog shows. */
    fun shownTexts(activity: Activity): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        val root = if (dialog != null && dialog.isShowing) dialog.window!!.decorView else activity.window.decorView
        return texts(root)
    }

    /** Taps the view showing [text] (or the first clickable one holding it) in the latest dialog, or in the activity. */
    fun tapText(activity: Activity, text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        val root = if (dialog != null && dialog.isShowing) dialog.window!!.decorView else activity.window.decorView
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v: View? = find(root) ?: throw AssertionError("no \"$text\" on the screen")
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
        idle()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
