// The start: runs the app as a user would, with Robolectric as its host (the phone). Not a test: its
// name does not end in Test, so the normal test run leaves it out. Run it with (README, "Start the app"):
//   mvn -q test -Dtest=AppStart [-Drobolectric.graphicsMode=NATIVE] [-Dstart.steps='login:user;drawer:Service']
// It switches on the phone's Bluetooth and location and the stand-in controller (-Dcontroller.settings),
// and with -Dphone.profile=<profile JSON> the stand-in of another phone (StandInPhone: phone.role, phone.received),
// starts the manifest's launcher activity, runs the steps, and after each one prints what the screen
// shows; with native graphics (Linux x86_64 only) it also saves it as target/screens/NN-<step>.png.
package com.bralador.configapp

import android.app.Activity
import android.app.QueuedWork
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CheckedTextView
import android.widget.Checkable
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.bralador.stub.controller.StandInController
import com.bralador.stub.phone.StandInPhone
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Steps: tap:<id or text>, longtap:<id or text>, type:<id>=<text>, list:<recycler id>:<position>, swipe:<recycler id>:<position>,
 * drawer[:<item text>], back, wait:<ms>, grant, deny (the waiting permission request),
 * bluetooth:on|off, location:on|off, restart, and login:<user> (type the user, tap log-in, grant);
 * controller (print what the stand-in controller holds), controller:<settings file> (the user walks to
 * another controller: the stand-in is switched off and one from that file is switched on).
 * An id or text may end in #n for its n-th match (from 0), and in >n for its n-th child (from 0; a button
 * bar's buttons). Views are looked for in the top window.
 * -Dstart.phone=<folder> keeps the phone's storage there between runs (sdcard/ and the app's data/).
 * When the app ends its process (System.exit, the restart after a database import; see AppRunner), its
 * activities are closed and what it started before ending comes up as the new start.
 */
@RunWith(AppRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    /** An activity the launcher built, and how far its lifecycle has gone: 0 resumed, 1 paused, 2 stopped. */
    private class Shown(val controller: ActivityController<Activity>, var state: Int = 0) {
        val activity: Activity get() = controller.get()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Shown>()
    private val answered = mutableSetOf<Any>()
    private var toasts = 0
    private var controller = StandInController()
    private val screens = File(System.getProperty("start.screens", "target/screens"))
    private val native = ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE

    @Test
    fun start() {
        val phone = System.getProperty("start.phone")?.let(::File)
        // As on a phone, a spinner reports a selection on layout, and only when it changed.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        bluetooth(true)
        location(true)
        if (phone != null) {
            ShadowEnvironment.setExternalStorageDirectory(File(phone, "sdcard").apply { mkdirs() }.absoluteFile.toPath())
            File(phone, "data").takeIf { it.isDirectory }?.copyRecursively(app.dataDir, overwrite = true)
        }
        screens.mkdirs()
        if (!native) println("(no PNGs: add -Drobolectric.graphicsMode=NATIVE, on Linux x86_64)")
        screens.listFiles { f -> f.name.endsWith(".png") }?.forEach { it.delete() }
        controller.switchOn()
        val otherPhone = System.getProperty(StandInPhone.PROFILE_PROPERTY)?.let { StandInPhone().apply { switchOn() } }
        try {
            launch()
            show(0, "start")
            val steps = (System.getProperty("start.steps")?.takeIf { it.isNotBlank() } ?: "login:user")
                .split(';').map { it.trim() }.filter { it.isNotEmpty() }
                .flatMap { if (it.startsWith("login:")) listOf("type:activity_login_user=${it.substring(6)}", "tap:activity_login_button", "grant") else listOf(it) }
            steps.forEachIndexed { i, step ->
                println("> $step")
                try {
                    run(step)
                    settle(500)
                } catch (e: ProcessExit) { // the app ended its process; what it started before comes up in a new one
                    println("(the app ended: ${e.message})")
                    endProcess()
                }
                follow()
                show(i + 1, step)
            }
        } finally {
            controller.switchOff()
            otherPhone?.switchOff()
            if (phone != null) {
                QueuedWork.waitToFinish()
                app.dataDir.copyRecursively(File(phone, "data"), overwrite = true)
            }
        }
    }

    private fun run(step: String) {
        val arg = step.substringAfter(':', "")
        when (step.substringBefore(':')) {
            "tap" -> tap(find(arg), false)
            "longtap" -> tap(find(arg), true)
            "type" -> {
                val v = find(arg.substringBefore('='))
                val edit = all(v).firstOrNull { it is EditText } as EditText? ?: throw AssertionError("no text field in \"$arg\"")
                edit.requestFocus()
                edit.setText(arg.substringAfter('=', ""))
            }
            "list" -> {
                val list = find(arg.substringBeforeLast(':')) as RecyclerView
                val position = arg.substringAfterLast(':').toInt()
                list.scrollToPosition(position)
                settle(100)
                val item = list.findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("no item $position in \"$arg\"")
                tap(all(item).firstOrNull { it.isClickable } ?: item, false)
            }
            "swipe" -> { // a list row dragged away to the left, as a finger does
                val list = find(arg.substringBeforeLast(':')) as RecyclerView
                val item = list.findViewHolderForAdapterPosition(arg.substringAfterLast(':').toInt())?.itemView ?: throw AssertionError("no item in \"$arg\"")
                val start = SystemClock.uptimeMillis()
                val touch = { action: Int, x: Float, at: Long -> list.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, item.top + item.height / 2f, 0)) }
                touch(MotionEvent.ACTION_DOWN, list.width * 0.9f, 0)
                for (i in 1..10) touch(MotionEvent.ACTION_MOVE, list.width * (0.9f - 0.09f * i), 20L * i)
                touch(MotionEvent.ACTION_UP, 0f, 220)
            }
            "drawer" -> {
                val drawer = all(top()).firstOrNull { it is DrawerLayout } as DrawerLayout? ?: throw AssertionError("no drawer on the screen")
                drawer.openDrawer(GravityCompat.START, false)
                settle(100)
                val menu = (0 until drawer.childCount).map(drawer::getChildAt)
                    .first { (it.layoutParams as DrawerLayout.LayoutParams).gravity != Gravity.NO_GRAVITY }
                if (arg.isNotEmpty()) tap(find(arg, menu), false)
            }
            "back" -> top().let {
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            "wait" -> settle(arg.toLong())
            "grant" -> answer(true)
            "deny" -> answer(false)
            "bluetooth" -> bluetooth(arg == "on")
            "location" -> location(arg == "on")
            "controller" -> if (arg.isEmpty()) println(controller.describe()) else {
                controller.switchOff()
                controller = StandInController(File(arg)).apply { switchOn() }
            }
            "restart" -> {
                stack.forEach { it.activity.finish() }
                follow()
                launch()
            }
            else -> throw AssertionError("unknown step \"$step\"")
        }
    }

    @Suppress("DEPRECATION")
    private fun bluetooth(on: Boolean) = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on)

    private fun location(on: Boolean) =
        app.getSystemService(LocationManager::class.java)!!.let { if (it.isLocationEnabled != on) shadowOf(it).setLocationEnabled(on) }

    private fun launch() {
        app.startActivity(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        follow()
    }

    /**
     * Lets ms pass on the main looper's clock, and at least as much real time for the controller's thread.
     * Nothing draws here, so the scrolls and slides that move on each drawing (computeScroll) are moved too.
     * Animations move with the clock alone meanwhile, as on a phone, so an endless spinner still turns when an
     * answer comes; a frame that waits for the clock at the end comes first, so what the step asked for is drawn.
     */
    private fun settle(ms: Long) {
        val start = System.currentTimeMillis()
        val paused = ShadowChoreographer.isPaused()
        ShadowChoreographer.setPaused(true)
        for (t in 10..ms step 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            windows().flatMap(::all).forEach(View::computeScroll)
            Thread.sleep((start + t - System.currentTimeMillis()).coerceAtLeast(0))
        }
        if (ShadowChoreographer.getNextVsyncTimeNanos() != 0L) shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay())
        ShadowChoreographer.setPaused(paused)
    }

    /** What a new process starts without: the activities, and the Realm stand-in's open instances and read files. */
    private fun endProcess() {
        stack.forEach { it.activity.finish() }
        closeFinished()
        listOf("io.realm.Realm" to "INSTANCES", "io.realm.LocalStore" to "STORES").forEach { (type, field) ->
            val value = Class.forName(type).getDeclaredField(field).apply { isAccessible = true }.get(null)
            (((value as? ThreadLocal<*>)?.get() ?: value) as MutableMap<*, *>).clear()
        }
    }

    /** Builds the activities that were started and takes away the finished ones, as the system would. */
    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity
            if (intent != null) open(intent) else if (!closeFinished()) break
        }
        if (stack.isEmpty()) println("(the app has closed)")
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) return // the prompt, shown under the screen
        val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
        val type = name?.let { runCatching { Class.forName(it) }.getOrNull() }
        if (type == null || !Activity::class.java.isAssignableFrom(type)) {
            println("intent for another app: ${describe(intent)}")
            return
        }
        val same = stack.indexOfFirst { it.activity.javaClass == type }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && same >= 0) stack.drop(same).forEach { it.activity.finish() }
        closeFinished()
        val below = stack.lastOrNull()
        if (below?.state == 0) below.controller.pause().also { below.state = 1 }
        val shown = Shown(Robolectric.buildActivity(type as Class<Activity>, intent).setup())
        if (below != null && !translucent(shown.activity)) below.controller.stop().also { below.state = 2 }
        stack += shown
    }

    private fun closeFinished(): Boolean {
        val done = stack.filter { it.activity.isFinishing }
        if (done.isEmpty()) return false
        for (s in done) {
            if (s.state == 0) s.controller.pause()
            if (s.state != 2) s.controller.stop()
            s.controller.destroy()
            stack.remove(s)
        }
        val top = stack.lastOrNull() ?: return true
        if (top.state == 2) top.controller.restart()
        if (top.state != 0) top.controller.resume()
        top.state = 0
        return true
    }

    private fun translucent(a: Activity) =
        a.obtainStyledAttributes(intArrayOf(android.R.attr.windowIsTranslucent)).run { getBoolean(0, false).also { recycle() } }

    /** The permission prompt's answer, as the user gives it. */
    private fun answer(grant: Boolean) {
        val activity = stack.lastOrNull { shadowOf(it.activity).lastRequestedPermission?.let { r -> r !in answered } == true }?.activity
            ?: return println("(no permission request is waiting)")
        val request = shadowOf(activity).lastRequestedPermission
        answered += request
        val permissions = request.requestedPermissions
        if (grant) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** The windows on screen, bottom first: the top activity (and one under a translucent one), its dialogs and popups. */
    private fun windows(): List<View> {
        val all = WindowManagerGlobal.getInstance().windowViews.filter { it.visibility == View.VISIBLE }
        val base = stack.lastOrNull { !translucent(it.activity) }?.activity?.window?.decorView
        return all.drop(all.indexOf(base).coerceAtLeast(0))
    }

    private fun top(): View = windows().lastOrNull() ?: throw AssertionError("no window is showing")

    private fun all(v: View): List<View> =
        if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** A view by id name, else by its text or description, in the top window (or under root). */
    private fun find(spec: String, root: View = top()): View {
        if ('>' in spec) { // <view>><n>: its n-th child (from 0), for a button without an id or text
            val parent = find(spec.substringBeforeLast('>'), root) as ViewGroup
            return parent.getChildAt(spec.substringAfterLast('>').toInt()) ?: throw AssertionError("no view \"$spec\" on the screen")
        }
        val (name, n) = Regex("(.+?)(?:#(\\d+))?").matchEntire(spec)!!.destructured
        val views = all(root)
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        val text = { v: View -> (v as? TextView)?.text?.toString()?.trim() }
        val found = views.filter { id != 0 && it.id == id }
            .ifEmpty { views.filter { text(it) == name || it.contentDescription?.toString() == name } }
            .ifEmpty { views.filter { text(it).equals(name, true) } }
        return found.getOrNull(n.toIntOrNull() ?: 0) ?: throw AssertionError("no view \"$spec\" on the screen")
    }

    /** Clicks the view or the first clickable one holding it; a list row is clicked through its list. */
    private fun tap(view: View, long: Boolean) {
        var v: View? = view
        while (v != null) {
            val parent = v.parent
            if (if (long) v.isLongClickable else v.isClickable) {
                if (!v.isEnabled) println("(${label(v)} is disabled)")
                else if (long) v.performLongClick() else v.performClick()
                return
            }
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                val id = parent.getItemIdAtPosition(position)
                if (long) parent.onItemLongClickListener?.onItemLongClick(parent, v, position, id)
                else parent.performItemClick(v, position, id)
                return
            }
            v = parent as? View
        }
        throw AssertionError("nothing to tap at ${label(view)}")
    }

    private fun idName(v: View): String? = if (v.id == View.NO_ID || v.id ushr 24 == 0) null else runCatching {
        if (app.resources.getResourcePackageName(v.id) == app.packageName) app.resources.getResourceEntryName(v.id)
        else app.resources.getResourceName(v.id)
    }.getOrNull()

    private fun quote(s: CharSequence) = "\"" + s.toString().replace("\n", "\\n").let { if (it.length > 80) it.take(77) + "..." else it } + "\""

    private fun label(v: View) = idName(v)?.let { "#$it" } ?: (v as? TextView)?.text?.let(::quote) ?: v.javaClass.simpleName

    /** One line for each view that shows text or that a step can reach by its id. */
    private fun dump(v: View, indent: String) {
        if (v.visibility != View.VISIBLE) return
        val id = idName(v)
        // A web view draws nothing here: what it was given to show stands for it.
        val text = ((v as? TextView)?.text ?: (v as? WebView)?.let { shadowOf(it).lastLoadData?.data })?.takeIf { it.isNotBlank() }
        val description = v.contentDescription?.takeIf { it.isNotBlank() }
        val reachable = v.isClickable || v.isLongClickable || v is EditText || v is Checkable || v is RecyclerView ||
            v is AdapterView<*> || v.javaClass.name.startsWith(app.packageName)
        val printed = text != null || description != null || v is EditText || (id != null && reachable)
        if (printed) {
            println(indent + listOfNotNull(
                id?.let { "#$it" },
                text?.let(::quote) ?: (v as? TextView)?.hint?.let { "hint " + quote(it) },
                description?.let { "desc " + quote(it) },
                v.javaClass.simpleName.takeIf { text == null || v is EditText },
                (v as? Checkable)?.takeIf { v is CompoundButton || v is CheckedTextView }?.let { if (it.isChecked) "[x]" else "[ ]" },
                (v as? RecyclerView)?.let { "(${it.adapter?.itemCount ?: 0} items)" },
                "(disabled)".takeIf { !v.isEnabled && (v.isClickable || v is EditText) }
            ).joinToString(" "))
        }
        (v as? ViewGroup)?.let { g -> for (i in 0 until g.childCount) dump(g.getChildAt(i), if (printed) "$indent  " else indent) }
    }

    @Suppress("DEPRECATION")
    private fun describe(intent: Intent): String = listOfNotNull(intent.action, intent.type?.let { "type=$it" }, intent.data?.let { "data=$it" })
        .joinToString(" ") + (intent.extras?.let { e -> e.keySet().joinToString("") { key ->
            "\n  $key = " + e.get(key).let { if (it is Intent) describe(it).replace("\n", "\n  ") else if (it is Array<*>) it.joinToString() else it }
        } } ?: "")

    /** Prints what the screen shows and, with native graphics, saves it as a PNG. */
    private fun show(n: Int, step: String) {
        ShadowLooper.idleMainLooper()
        val windows = windows()
        println("== screen $n after \"$step\"")
        for (root in windows) {
            val activity = stack.firstOrNull { it.activity.window.decorView === root }?.activity
            val type = (root.layoutParams as? WindowManager.LayoutParams)?.type ?: 0
            println("[" + (activity?.javaClass?.simpleName ?: if (type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW) "popup" else "dialog") + "]")
            dump(root, "  ")
        }
        if (ShadowToast.shownToastCount() > toasts) println("toast: " + quote(ShadowToast.getTextOfLatestToast() ?: ""))
        toasts = ShadowToast.shownToastCount()
        for (s in stack) shadowOf(s.activity).lastRequestedPermission?.takeIf { it !in answered }?.let { r ->
            println("permission request: " + r.requestedPermissions.joinToString { it.substringAfterLast('.') } + " (steps: grant, deny)")
        }
        if (!native || windows.isEmpty()) return
        val metrics = app.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (root in windows) {
            val params = root.layoutParams as? WindowManager.LayoutParams
            if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            val at = Rect() // where the window manager puts the window
            Gravity.apply(params?.gravity ?: 0, root.width, root.height, Rect(0, 0, bitmap.width, bitmap.height), params?.x ?: 0, params?.y ?: 0, at)
            Gravity.applyDisplay(params?.gravity ?: 0, Rect(0, 0, bitmap.width, bitmap.height), at) // kept on the screen, as the window manager does
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        val file = File(screens, "%02d-%s.png".format(n, step.replace(Regex("[^A-Za-z0-9.=-]+"), "_").take(40)))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("png: ${file.path}")
    }
}
