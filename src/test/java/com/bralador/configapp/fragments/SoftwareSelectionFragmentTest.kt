/*
 * Seeds the app's external folder with three .lom files and a text file, then opens the software
 * update screen from the Service screen. The tests check how the list splits files by tab and
 * search, that a swipe deletes a file from disk, and that tapping a file or a baseline uploads
 * firmware to the StandInController. Baseline images come from the app's assets, not from the
 * folder. stop() deletes the folder, so every test starts with the same four files.
 */
package com.bralador.configapp.fragments

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.utils.FileHelper
import com.bralador.configapp.views.SearchView
import com.bralador.stub.controller.StandInController
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Software update from the Service screen: the software files in the app folder, and the baselines. */
@RunWith(RobolectricTestRunner::class)
class SoftwareSelectionFragmentTest {

    private val controller = StandInController()
    private val folder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER)
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun start() {
        // The files must exist before the app starts so that the screen lists them; each holds
        // "image" plus its own name, so uploaded bytes can be matched to one file.
        folder.mkdirs()
        for (name in listOf("thor_mpc-2.2.A.008-89491780_binary.lom", "thor_mpc-1.0.D.059-88551183_binary.lom", "thor_scb-2.5.A.001-89064581_binary.lom", "notes.txt")) {
            File(folder, name).writeText("image $name")
        }
        main = TestApp.startMain()
        controller.switchOn()
        TestApp.navigate(main, R.id.serviceFragment)
        main.findViewById<View>(R.id.fragment_service_software_update).performClick()
        TestApp.idle()
        list = main.findViewById(R.id.fragment_software_selection_recycler)
    }

    @After
    fun stop() {
        BtConnection.getInstance()?.close()
        controller.switchOff()
        folder.deleteRecursively()
    }

    private fun shown(): List<String> {
        TestApp.idle()
        // Only the rows the RecyclerView has laid out are read, after idling so that filtering and
        // removals have settled.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.view_second_level_title).text.toString() }
    }

    private fun connect() {
        TestApp.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
        // The result of waitDone is not asserted here; each test checks the controller afterwards.
        TestApp.waitDone()
    }

    @Test
    fun filesAreListedByTabSearchedAndSwipedAway() {
        // The text file is never listed, and the first tab holds only the thor_mpc files, with 1.0
        // before 2.2.
        assertEquals(listOf("thor_mpc-1.0.D.059-88551183_binary.lom", "thor_mpc-2.2.A.008-89491780_binary.lom"), shown())
        // Tab views carry the hash code of "TabbarViewId:" plus their index as their id, so the
        // test builds the same id to reach tab 1.
        main.findViewById<View>("TabbarViewId:1".hashCode()).performClick()
        assertEquals(listOf("thor_scb-2.5.A.001-89064581_binary.lom"), shown())
        main.findViewById<View>("TabbarViewId:0".hashCode()).performClick()
        // The test expects an upper-case, two-word query to still keep the file whose name holds
        // both words in lower case.
        main.findViewById<SearchView>(R.id.fragment_farm_profiles_searchview).findViewById<TextView>(R.id.view_search_edittext).text = "89491780 BINARY"
        assertEquals(listOf("thor_mpc-2.2.A.008-89491780_binary.lom"), shown())

        // A finger drags the row away to the left.
        val (down, y) = SystemClock.uptimeMillis() to list.getChildAt(0).let { it.top + it.height / 2f }
        // Six events 100 ms apart at the first row's middle height: DOWN at 99% of the width,
        // MOVEs to 90, 60, 30 and 0%, and UP at 0%.
        for ((i, x) in listOf(0.99f, 0.9f, 0.6f, 0.3f, 0f, 0f).withIndex()) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 5 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100L, action, x * list.width, y, 0))
            TestApp.idle()
        }
        assertTrue(TestApp.waitFor { shown().isEmpty() })
        assertFalse(File(folder, "thor_mpc-2.2.A.008-89491780_binary.lom").exists())
    }

    @Test
    fun tappedFileIsUploadedAsFirmwareAndTheControllerRestarted() {
        // Child 1 is the 2.2.A.008 file, given the order the first test asserts for this tab.
        list.getChildAt(1).performClick()
        connect()
        assertTrue(TestApp.waitFor(15_000) { controller.value(0x8005) == "15" })
        assertArrayEquals(File(folder, "thor_mpc-2.2.A.008-89491780_binary.lom").readBytes(), controller.file("thor.fw"))
        assertEquals("2" to "2", controller.value(0x8000) to controller.value(6))
    }

    @Test
    fun baselineImageIsUploadedWhereTheSoftwareDiffers() {
        main.findViewById<View>(R.id.fragment_software_selection_baseline_6_3).performClick()
        connect()
        assertTrue(TestApp.waitFor(15_000) { controller.value(0x8005) == "15" })
        // The uploaded bytes come from the asset image, not from any file seeded in the folder.
        assertArrayEquals(main.assets.open("thor_mpc-2.2.A.004-89491780_binary.lom").readBytes(), controller.file("thor.fw"))
    }

    @Test
    fun baselineThatIsInstalledIsNotUploaded() {
        main.findViewById<View>(R.id.fragment_software_selection_baseline_6_6).performClick()
        connect()
        assertTrue(TestApp.waitFor(15_000) { main.getString(R.string.software_checked) in TestApp.shownTexts(main) })
        assertNull(controller.file("thor.fw"))
        // With nothing uploaded, key 0x8005 stays at 14 instead of reaching the 15 seen after an
        // upload.
        assertEquals("14", controller.value(0x8005))
    }
}
