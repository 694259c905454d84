/*
 * Works the farm profiles as a user does, through the main activity. It covers the list with
 * search and swipe-to-delete, the create and edit form with its checks, the details screen and its
 * buttons, notes, and saving and restoring backups. Each test starts with two profiles built the
 * way an import builds them: North with 8 places and South_barn with 4. Tests check Realm rows
 * (profiles, leaves, SCBs) along with the texts on screen and the navigation destination. Helpers
 * click and then idle the looper, confirm the latest dialog, and pick kebab menu items by their
 * label.
 */
package com.bralador.configapp.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.SCB
import com.bralador.configapp.utils.FileHelper
import com.bralador.configapp.views.CheckboxItemView
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.CustomTextView
import com.bralador.configapp.views.PieProgressView
import io.realm.Realm
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The farm profiles: list, form, details, delete, notes and backups, as a user works them from the main screen. */
@RunWith(RobolectricTestRunner::class)
class FarmProfilesTest {

    /**
     * A single Realm instance; the tests read north's fields after the app changes them, relying
     * on north being the managed object from findFirst.
     */
    private val realm = Realm.getDefaultInstance()
    private lateinit var main: MainActivity
    private lateinit var north: Project

    @Before
    fun start() {
        // Stored before startMain, so the list shows both profiles when it first appears.
        north = stored("North", 8)
        stored("South_barn", 4)
        main = TestApp.startMain()
    }

    /** A profile with its devices, as the profile import writes one. */
    private fun stored(name: String, size: Int): Project {
        val project = Project().apply { farmName = name; nrMilkingPlaces = size }
        realm.executeTransaction { it.insertOrUpdate(project) }
        // Builds devices for the size: 8 places give 16 leaves and 1 SCB, as the backup test
        // counts.
        DevicesHelper.recreateProjectData(project, realm)
        // Re-reads by name to return the stored object rather than the unmanaged one built above.
        return project(name)!!
    }

    /**
     * Null when no profile has the name, which the delete test checks.
     */
    private fun project(name: String) = realm.where(Project::class.java).equalTo("farmName", name).findFirst()
    /**
     * Leaves and SCBs are counted through their link to the owning profile's id.
     */
    private fun leaves(project: Project) = realm.where(Leaf::class.java).equalTo("project.id", project.id).count()
    private fun ccms(project: Project) = realm.where(SCB::class.java).equalTo("project.id", project.id).count()
    /**
     * The id of the current navigation destination.
     */
    private fun screen() = main.findNavController(R.id.nav_host_fragment).currentDestination!!.id
    private fun shown() = TestApp.shownTexts(main)
    /**
     * Clicks within root, which is the activity by default or a dialog's window. It then idles so
     * the click's effects have run.
     */
    private fun tap(id: Int, root: View = main.window.decorView) = root.findViewById<View>(id).performClick().also { TestApp.idle() }
    /**
     * The confirm button of the latest dialog, used for every "yes" in these tests.
     */
    private fun accept() = tap(R.id.dialog_content_configure_connect_to_connect_btn, ShadowDialog.getLatestDialog().window!!.decorView)
    private fun type(id: Int, text: String) = main.findViewById<CustomEditTextView>(id).editText.setText(text)
    /**
     * The form's accept button is the first child of its bottom bar.
     */
    private fun acceptForm() = main.findViewById<ViewGroup>(R.id.farmFormBottomBar).getChildAt(0).performClick().also { TestApp.idle() }
    private fun list(id: Int) = main.findViewById<RecyclerView>(id)
    private fun search(text: String) = main.findViewById<View>(R.id.fragment_farm_profiles_searchview).findViewById<TextView>(R.id.view_search_edittext).setText(text)

    private fun details(project: Project) = TestApp.navigate(main, R.id.farmProfileDetailsFragment, bundleOf("projectId" to project.id))

    /** Picks an item of the toolbar's kebab menu. */
    private fun menu(label: Int) = tap(R.id.view_toolbar_right_button).also { TestApp.tapText(main, main.getString(label)) }

    @Test
    fun listShowsTheProfilesFindsThemByNameAndOpensOne() {
        assertTrue(shown().containsAll(listOf("North", "South_barn")))
        // "south b" must still find South_barn, despite the case and the underscore.
        search("south b")
        TestApp.idle()
        assertEquals(1, list(R.id.fragment_farm_profiles_recycler).childCount)
        TestApp.tapText(main, "South_barn")
        assertEquals(R.id.farmProfileDetailsFragment, screen())
        assertEquals("South_barn", main.findViewById<TextView>(R.id.view_toolbar_title).text)
    }

    @Test
    fun newProfileIsWrittenWithItsDevicesAndItsDetailsOpen() {
        tap(R.id.fragment_farm_profiles_create_new_farm)
        type(R.id.farmFormfarmName, "East")
        type(R.id.farmFormNoOfSystems, "2")
        type(R.id.farmFormSystemSize, "8")
        main.findViewById<CheckboxItemView>(R.id.farmFormThreeTeatsReminder).isChecked = true
        type(R.id.farmFormThreeTeatsReminderCode, "3")
        tap(R.id.farmFormParlourStateSelectionMp) // the places' screen, with 7 picked: pick 3 too, and hand them back
        // The third row (index 2) is place 3; clicking its checkbox adds it to the picked 7.
        list(R.id.view_two_level_second_level_container).getChildAt(2).findViewById<View>(R.id.view_second_level_additional_data_checkbox).performClick()
        tap(R.id.fragment_replacement_start_accept)
        // Shown sorted as "3, 7", while the next check expects [7, 3], the order of picking.
        assertTrue("3, 7" in shown())
        acceptForm()
        val east = project("East")!!
        // Two leaves per place give the 16 leaves.
        assertEquals("8 2000 3 [7, 3] 16", "${east.nrMilkingPlaces} ${east.logicalNetworkSchema} ${east.threeTeatsRemindCode} ${east.parlourStateChangeMpNumbers} ${leaves(east)}")
        // A new profile's details show no device configured yet.
        assertTrue(shown().containsAll(listOf("East", "0/8 BM", "0/8 IOM", "0/1 CCM")))
    }

    @Test
    fun formRefusesAMissingOrTakenNameAndAWrongReminderCode() {
        tap(R.id.fragment_farm_profiles_create_new_farm)
        type(R.id.farmFormSystemSize, "8")
        main.findViewById<CheckboxItemView>(R.id.farmFormThreeTeatsReminder).isChecked = true
        type(R.id.farmFormThreeTeatsReminderCode, "5")
        // With no name and code 5, the last text shows both errors, one per line, followed by an
        // empty line.
        acceptForm()
        assertEquals(listOf(main.getString(R.string.farm_name_is_empty), main.getString(R.string.remind_code_out_of_range), ""),
            shown().last().split("\n"))
        // Next the taken name North, with the valid code 4.
        type(R.id.farmFormfarmName, "North")
        type(R.id.farmFormThreeTeatsReminderCode, "4")
        acceptForm()
        assertTrue(main.getString(R.string.name_already_used) in shown().last())
        type(R.id.farmFormSystemSize, "99999999999") // digits past an Int
        acceptForm()
        // A size too large for an Int is reported as too small.
        assertTrue(main.getString(R.string.system_size_too_small) in shown().last())
        // None of the refused submits wrote a profile.
        assertEquals(listOf("North", "South_barn"), realm.where(Project::class.java).findAll().map { it.farmName })
    }

    @Test
    fun aOnePlaceProfileOffersItsOnlyPlaceForTheStatusChange() {
        // With one place, the form's status-change field shows that place, 1.
        details(stored("Solo", 1))
        menu(R.string.edit)
        assertEquals("1", main.findViewById<CustomTextView>(R.id.farmFormParlourStateSelectionMp).text.toString())
    }

    @Test
    fun editingTheSizeResizesTheDevices() {
        details(north)
        menu(R.string.edit)
        assertTrue(shown().containsAll(listOf("North", "8")))
        type(R.id.farmFormSystemSize, "20")
        acceptForm()
        accept() // the warning that the size changes
        // Going from 8 to 20 places gives 40 leaves and 2 SCBs.
        assertEquals("20 40 2", "${north.nrMilkingPlaces} ${leaves(north)} ${ccms(north)}")
        assertTrue(shown().containsAll(listOf("0/20 BM", "0/2 CCM")))
    }

    @Test
    fun detailsShowProgressAndDatesAndLeadOn() {
        // Two connected BMs before opening show as 2/8 BM.
        realm.executeTransaction { north.getBMdevices().take(2).forEach { it.connected = true } }
        details(north)
        for ((button, destination) in listOf(R.id.fragment_farm_profile_details_configure to R.id.configureFragment,
                R.id.fragment_farm_profile_details_milking_parameters to R.id.milkingParametersFragment,
                R.id.fragment_farm_profile_details_collect_files to R.id.collectFilesFragment,
                R.id.fragment_farm_profile_details_replace_device to R.id.replacementSelectionFragment2)) {
            main.findViewById<PieProgressView>(R.id.fragment_farm_profile_details_pie).setBar1TargetProgress(1f) // a bar moves on
            tap(button)
            assertEquals(destination, screen())
            // Back to the details before trying the next button.
            main.findNavController(R.id.nav_host_fragment).popBackStack()
            TestApp.idle()
        }
        // Advances the main looper 3 seconds so delayed updates on the details screen have run
        // before the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The creation line is built with the same pattern the screen is expected to show.
        val date = main.getString(R.string.date_created_label) + " " + java.text.SimpleDateFormat("dd.MM.yyyy HH:mm").format(north.creationTime)
        assertTrue(shown().containsAll(listOf("2/8 BM", "0/8 IOM", "0/1 CCM", date)))
        // In this state the validate button stays disabled.
        assertFalse(main.findViewById<View>(R.id.fragment_farm_profile_details_validate).isEnabled)
    }

    @Test
    fun deletingAProfileAsksFirstAndTakesItsDevices() {
        // Swiping the first row asks first; the pause button declines, so both profiles stay.
        TestApp.swipeAway(list(R.id.fragment_farm_profiles_recycler), 0)
        tap(R.id.dialog_content_configure_connect_to_pause_btn, ShadowDialog.getLatestDialog().window!!.decorView)
        assertEquals(2, list(R.id.fragment_farm_profiles_recycler).adapter!!.itemCount)
        TestApp.swipeAway(list(R.id.fragment_farm_profiles_recycler), 0)
        // Confirming deletes North along with its leaves.
        accept()
        assertEquals(null, project("North"))
        assertEquals(0L, realm.where(Leaf::class.java).equalTo("project.id", north.id).count())
        TestApp.tapText(main, "South_barn")
        // Deleting from the details menu removes the last profile and its leaves, then returns to
        // the list.
        menu(R.string.delete)
        accept()
        assertEquals(listOf(0L, 0L), listOf(realm.where(Project::class.java).count(), realm.where(Leaf::class.java).count()))
        assertEquals(R.id.farmProfilesFragment, screen())
    }

    @Test
    fun noteIsSavedOnTheProfile() {
        details(north)
        // Read before the note is saved, so the later check can see the update time grow.
        val before = north.lastUpdateTime
        menu(R.string.notes)
        main.findViewById<TextView>(R.id.fragment_add_note_text).text = "Pump room on the left"
        tap(R.id.fragment_add_note_accept)
        assertEquals("Pump room on the left", north.notes)
        assertTrue(north.lastUpdateTime > before)
        assertEquals(R.id.farmProfileDetailsFragment, screen())
    }

    @Test
    fun backupIsSavedListedAndLoadedBack() {
        // Created first so the backup has a folder to go into.
        File(FileHelper.MAIN_APP_EXTERNAL_FOLDER).mkdirs()
        details(north)
        menu(R.string.save_backup)
        assertTrue(main.getString(R.string.backup_done_msg) in shown())
        // single: exactly one backup file exists for North.
        val file = DomainFileHelper.getFarmBackupFilesFolder("North")!!.listFiles()!!.single()
        assertTrue(file.name.endsWith("_North_backup.farm"))
        // Shrinks the profile and its devices by 4, so the restore must bring back 8 places, 16
        // leaves and 1 SCB.
        realm.executeTransaction { north.nrMilkingPlaces = 4 } // the profile shrinks after the backup
        DevicesHelper.resizeProjectData(north, realm, -4)
        menu(R.string.restore_backup)
        // Backups are found by farm name; "south" matches none of North's.
        search("south")
        assertEquals(0, list(R.id.fragment_project_backups_recycler).adapter!!.itemCount)
        search("north")
        TestApp.idle()
        // Picks North's backup; the confirm below restores it.
        list(R.id.fragment_project_backups_recycler).getChildAt(0).performClick()
        TestApp.idle()
        accept()
        assertEquals("8 16 1", "${north.nrMilkingPlaces} ${leaves(north)} ${ccms(north)}")
        assertEquals(R.id.farmProfileDetailsFragment, screen())
        menu(R.string.restore_backup)
        // Swiping a backup away deletes its file.
        TestApp.swipeAway(list(R.id.fragment_project_backups_recycler), 0)
        assertFalse(file.exists())
    }
}
