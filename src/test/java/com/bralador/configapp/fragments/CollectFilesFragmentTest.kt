/*
 * Exercises the Collect files screen through the app's own navigation. Each test either seeds
 * files in the farms' collected-files folders or downloads them from the controller, then opens
 * the screen from the Service screen or from a profile's details. It then checks the list rows,
 * the folders, what reached the controller and what was written to the profile in Realm. Setup
 * wipes the app's external folder, starts the main activity, switches the controller on and stores
 * North (id 1) and South (id 2). Teardown closes any Bluetooth connection before switching the
 * controller off.
 */
package com.bralador.configapp.fragments

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.utils.FileHelper
import com.bralador.stub.controller.StandInController
import com.bralador.thor.parameterFile.Parser
import io.realm.Realm
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The Collect files screen, opened as the app opens it, against the stand-in controller. */
@RunWith(RobolectricTestRunner::class)
class CollectFilesFragmentTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own controller, switched
     * on in start and off in stop.
     */
    private val controller = StandInController()
    /**
     * Used as real BML content: copied into a farm folder, it must reach the controller byte for
     * byte and import into profile 1.
     */
    private val bml = File("src/test/data/controller-config.bml")
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // Clears files left by earlier tests; a leftover file would add rows and break the exact
        // list comparisons.
        File(FileHelper.MAIN_APP_EXTERNAL_FOLDER).deleteRecursively()
        main = TestApp.startMain()
        controller.switchOn()
        // Gives North id 1 and South id 2, because i = 0 and 1 plus 1; open(profile = 1) and the
        // move to "South" rely on these.
        Realm.getDefaultInstance().executeTransaction { r ->
            listOf("North", "South").forEachIndexed { i, name -> r.insertOrUpdate(Project().apply { id = i + 1L; farmName = name }) }
        }
    }

    @After
    fun stop() {
        // Closed before the controller goes off; the safe call covers tests that never connected.
        BtConnection.getInstance()?.close()
        controller.switchOff()
    }

    /**
     * Always the most recent dialog, so after a step opens a new dialog, later calls act on that
     * one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * The destination fragment sits first in the nav host's child fragment manager.
     */
    private fun screen() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

    private fun until(done: () -> Boolean) = assertTrue(TestApp.waitFor(10000, done))

    /** A file in a farm's collected files (null: the app's own ones), with the text or a copy of the file. */
    private fun collected(farm: String?, name: String, text: String = "", copy: File? = null) =
        File(DomainFileHelper.getFarmFilesFolder(farm), name).apply { if (copy != null) copy.copyTo(this) else writeText(text) }

    /** Opens the screen from the Service screen, or from the profile's details. */
    private fun open(profile: Long? = null) {
        // Each start screen has its own Collect files button, tapped on the next line; the details
        // screen needs the profile id as its argument.
        if (profile == null) TestApp.navigate(main, R.id.serviceFragment)
        else TestApp.navigate(main, R.id.farmProfileDetailsFragment, FarmProfileDetailsFragmentArgs(profile).toBundle())
        main.findViewById<View>(if (profile == null) R.id.fragment_service_collect_files else R.id.fragment_farm_profile_details_collect_files).performClick()
        // Runs the pending navigation so the screen's fragment exists before callers look it up.
        TestApp.idle()
    }

    /** The list's rows: each type's header, then its file names. */
    private fun rows(): List<String> = (screen() as CollectFilesFragment).run {
        // Rows are BML, connectivity parameters, then log, each header followed by its file names.
        // For example, only two BML files give [BML file, a, b, Connectivity parameters, Log
        // file]. The count is checked against the adapter's item count.
        listOf(R.string.bml_file to bmlFilesList, R.string.connectivity_parameters to parametersFilesList, R.string.log_file to logFilesList)
            .flatMap { (title, files) -> listOf(getString(title)) + files.map { it.file.name } }
            .also { assertEquals(it.size, main.findViewById<RecyclerView>(R.id.fragment_collect_files_recycler).adapter!!.itemCount) }
    }

    /**
     * Searches only the rows the RecyclerView has laid out; single fails on no match or on several
     * rows with that title.
     */
    private fun row(name: String): View = main.findViewById<RecyclerView>(R.id.fragment_collect_files_recycler).let { list ->
        (0 until list.childCount).map(list::getChildAt).single { it.findViewById<TextView>(R.id.view_second_level_title)?.text == name }
    }

    /** Checks the rows of these files, then taps that kebab menu item; gives the menu's texts. */
    private fun menu(item: Int, vararg files: String): List<String> {
        // Each click toggles a checkbox, so naming a file twice leaves it unchecked.
        files.forEach { row(it).findViewById<View>(R.id.view_second_level_additional_data_checkbox).performClick() }
        main.findViewById<View>(R.id.view_toolbar_right_button).performClick()
        TestApp.idle()
        // The texts are read before the item is tapped, so callers see everything the menu
        // offered.
        return TestApp.shownTexts(main).also { tapInDialog(main.getString(item)) }
    }

    private fun tapInDialog(text: String) {
        // single fails unless exactly one view in the latest dialog carries the text.
        var v: View = ArrayList<View>().also { dialog().window!!.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()
        // A matched text view may not take clicks itself, so the click goes to its nearest
        // clickable ancestor, such as its row.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
        TestApp.idle()
    }

    /** Connects the shown dialog to the controller (which waits for a manual connection), after its Next if [next]. */
    private fun connect(next: Boolean = false) {
        // When next is true, the Next button is pressed before the connect icon.
        if (next) dialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
        dialog().findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
        assertTrue(TestApp.waitDone())
    }

    private fun download(button: Int, next: Boolean = false) {
        // Row count before the download; if no new row appears, the final wait fails after 10 s.
        val before = rows().size
        main.findViewById<View>(button).performClick()
        TestApp.idle()
        connect(next)
        if (button == R.id.fragment_collect_files_get_log) { // a second dialog takes the log from the address the first one read
            // Waits for the follow-up dialog, then for its work.
            assertTrue(TestApp.waitNext(dialog()))
            assertTrue(TestApp.waitDone())
        }
        until { rows().size > before }
    }

    @Test
    fun collectedFilesAreListedByType() {
        // notes.pdf fits no type and c_thorconfig.bml sits in North's folder, so neither is
        // listed; a_ ahead of b_ shows names are sorted.
        listOf("b_thorconfig.bml", "a_thorconfig.bml", "1_connectivity_parameters_file_MP_1.txt", "2_log_file MP_1", "notes.pdf").forEach { collected(null, it) }
        collected("North", "c_thorconfig.bml")
        open()
        assertEquals(listOf("BML file", "a_thorconfig.bml", "b_thorconfig.bml", "Connectivity parameters",
            "1_connectivity_parameters_file_MP_1.txt", "Log file", "2_log_file MP_1"), rows())
    }

    @Test
    fun filesFromTheControllerLandInTheFolderAndTheList() {
        open()
        // Only the BML download passes through the dialog's Next step.
        download(R.id.fragment_collect_files_get_bml, next = true)
        download(R.id.fragment_collect_files_get_parameters)
        download(R.id.fragment_collect_files_get_log)
        val files = DomainFileHelper.getFarmFilesFolder(null)!!.listFiles()!!.toList()
        // Picks each downloaded file by a piece of its name; single fails if a piece matches none
        // or several.
        val (bml, parameters, log) = listOf(".bml", "connectivity_parameters_file_AB12345", "log_file").map { n -> files.single { n in it.name } }
        assertEquals(listOf("BML file", bml.name, "Connectivity parameters", parameters.name, "Log file", log.name), rows())
        // The BML must equal the controller's file 10, the log its file 3 as text, and the
        // parameters must hold rate 62 as a tab-separated line.
        assertArrayEquals(controller.file("10"), bml.readBytes())
        assertTrue("THOR_PARAM_CLEANING_PULSATION_RATE\t62" in parameters.readLines())
        assertEquals(String(controller.file("3")!!), log.readText())
    }

    @Test
    fun checkedBmlAndParametersAreSentAndTheBmlImportedIntoTheProfile() {
        // Both files go into North's folder, which belongs to profile 1, opened below.
        collected("North", "a_thorconfig.bml", copy = bml)
        collected("North", "b_connectivity_parameters_file_MP_1.txt", "THOR_PARAM_CLEANING_PULSATION_RATE\t58\n")
        open(profile = 1)
        // From a profile the files can't be moved elsewhere.
        assertFalse(main.getString(R.string.move_files_to_farm_profile) in
            menu(R.string.send_to_device, "a_thorconfig.bml", "b_connectivity_parameters_file_MP_1.txt"))
        // As with the BML download, Next comes first; the BML is sent before the parameters.
        connect(next = true)
        // The "sending" text for the parameters shows the BML step is over, so its upload and
        // import can be checked.
        until { main.getString(R.string.sending_file, main.getString(R.string.connectivity_parameters)) in TestApp.shownTexts(main) }
        assertArrayEquals(bml.readBytes(), controller.file("thor.bml.cfrm"))
        // Importing this BML wrote 2 milking places onto profile 1.
        assertEquals(2, Realm.getDefaultInstance().where(Project::class.java).equalTo("id", 1L).findFirst()!!.milkingPlaces!!.size)
        // The parameters take a second connection, without Next.
        connect()
        until { controller.file("13") != null }
        // The rate written as text (58) arrives in file 13 in a form the Parser reads back.
        assertEquals(58, Parser.parse(ByteBuffer.wrap(controller.file("13")!!), "2.5.A.004",
            javaClass.classLoader!!.getResourceAsStream("thor_param.json")).parameters["THOR_PARAM_CLEANING_PULSATION_RATE"]!!.value())
    }

    @Test
    fun otherParameterFileIsUploadedAsIs() {
        // A .tmc file under the parameters name must reach file 13 unchanged, unlike the .txt file
        // above whose text was converted.
        val file = collected(null, "x_connectivity_parameters_file.tmc", copy = File("src/test/data/controller-param-active.tmc"))
        open()
        menu(R.string.send_to_device, file.name)
        connect()
        until { controller.file("13") != null }
        assertArrayEquals(file.readBytes(), controller.file("13"))
    }

    @Test
    fun checkedFilesMoveToTheChosenFarm() {
        collected(null, "1_log_file MP_1", "event")
        collected(null, "2_log_file MP_2")
        open()
        menu(R.string.move_files_to_farm_profile, "1_log_file MP_1")
        // The move item opens a dialog listing the profiles by farm name.
        tapInDialog("South")
        // Only the checked log left the list; the unchecked one stays.
        assertEquals(listOf("BML file", "Connectivity parameters", "Log file", "2_log_file MP_2"), rows())
        // The moved file keeps its content in South's folder.
        assertEquals("event", File(DomainFileHelper.getFarmFilesFolder("South"), "1_log_file MP_1").readText())
    }

    @Test
    fun tappedFileOpensInItsPreview() {
        collected(null, "1_log_file MP_1", "2024.05.14 alarm 17")
        collected(null, "a_thorconfig.bml", copy = bml)
        open()
        row("1_log_file MP_1").performClick()
        TestApp.idle()
        // A log opens in the text preview showing its whole text.
        assertEquals("2024.05.14 alarm 17", (screen() as TextPreviewFragment).textToPreview)
        // Returns to the list before tapping the next row.
        main.onBackPressed()
        TestApp.idle()
        row("a_thorconfig.bml").performClick()
        TestApp.idle()
        // A BML file opens its own preview instead.
        assertTrue(screen() is BmlFilePreviewFragment)
    }
}
