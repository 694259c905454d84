/*
 * Tests under Robolectric that run the app's main activity and exchange a farm profile with
 * StandInPhone in both directions. Before each test, one project named North (8 milking places,
 * batch size 4) is stored and DevicesHelper builds its devices, and only then is the activity
 * started. phoneWith can write a changed copy of North's JSON for the phone to offer, and it
 * switches the phone on. Profiles the app sends land in received.json. The phone is switched off
 * after every test.
 */
package com.bralador.configapp.cooperation

import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bralador.configapp.AppRunner
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.Project
import com.bralador.stub.phone.StandInPhone
import io.realm.Realm
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A farm profile shared with another phone (the stand-in) over Bluetooth, both ways. */
@RunWith(AppRunner::class)
class ProfileSyncTest {

    /**
     * One Realm instance serves both the setup and the checks, so project() reads whatever the app
     * has written by the time it is called.
     */
    private val realm = Realm.getDefaultInstance()
    private val dir = File("target/profile-sync").apply { mkdirs() }
    /**
     * Deleted when the test instance is made, so waitFor { received.exists() } can only succeed on
     * a file sent during this test.
     */
    private val received = File(dir, "received.json").apply { delete() }
    private lateinit var main: MainActivity
    private lateinit var north: Project
    /**
     * Nullable so that off() does nothing in a test that never called phoneWith.
     */
    private var phone: StandInPhone? = null

    @Before
    fun start() {
        // These values are read back as "North 8 4" by the share test, and 4 is the "Current"
        // batch size in the import comparison.
        val project = Project().apply { farmName = "North"; nrMilkingPlaces = 8; batchSize = 4 }
        realm.executeTransaction { it.insertOrUpdate(project) }
        // Devices are built after the insert, so the JSON the phone receives or copies includes
        // them.
        DevicesHelper.recreateProjectData(project, realm)
        // Re-read so north is the managed object whose id and toJson the tests use.
        north = project("North")!!
        main = TestApp.startMain()
        shadowOf(main.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
    }

    @After
    fun off() { phone?.switchOff() }

    /**
     * Gives the first project with that farm name, or null when there is none.
     */
    private fun project(name: String) = realm.where(Project::class.java).equalTo("farmName", name).findFirst()

    /** The other phone, holding North's profile as the app writes it, with [change] made to it. */
    private fun phoneWith(connects: Boolean, change: (Project.() -> Unit)?) {
        // With a change, North is serialized, parsed back into a detached Project, changed and
        // rewritten to profile.json. For example { batchSize = 6 } gives a profile that differs
        // from North only in batch size. With null, no profile file is passed.
        val profile = change?.let { File(dir, "profile.json").apply { writeText(Project.fromJson(north.toJson(realm)).apply(it).toJson(realm)) } }
        // The phone is kept in the field so that off() can switch it off after the test.
        phone = StandInPhone(profile, received, connects).apply { switchOn() }
    }

    /**
     * Idling after the click lets the next dialog appear before the caller reads
     * ShadowDialog.getLatestDialog().
     */
    private fun tap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick().also { TestApp.idle() }

    /** Picks [item] in the toolbar's menu. */
    private fun menu(item: Int) {
        main.findViewById<View>(R.id.view_toolbar_right_button).performClick()
        // The menu must be shown before tapText can find the item's text.
        TestApp.idle()
        TestApp.tapText(main, main.getString(item))
    }

    /** From the profiles' screen, until the exchange is over and its dialog gone. */
    private fun importShared() {
        menu(R.string.fragment_farm_profiles_import_shared)
        // The wait ends once the latest dialog is hidden or no longer holds contentBtConn_text,
        // that is, once the connection dialog has been replaced by what follows it.
        assertTrue(TestApp.waitFor { ShadowDialog.getLatestDialog().let { !it.isShowing || it.findViewById<View>(R.id.contentBtConn_text) == null } })
    }

    @Test
    fun detailsShareSendsTheProfileToThePhoneFoundByAScan() {
        // No profile file is given, because this test only receives from the app.
        phoneWith(connects = false, change = null)
        TestApp.navigate(main, R.id.farmProfileDetailsFragment, bundleOf("projectId" to north.id))
        menu(R.string.share_sync_to_other_phone)
        TestApp.tapText(main, main.getString(R.string.scan))
        // The scan must list the phone by its name before that name can be tapped.
        assertTrue(TestApp.waitFor { "Stand-in phone" in TestApp.shownTexts(main) })
        TestApp.tapText(main, "Stand-in phone")
        assertTrue(TestApp.waitFor { received.exists() })
        val sent = Project.fromJson(received.readText())
        assertEquals("North 8 4", "${sent.farmName} ${sent.nrMilkingPlaces} ${sent.batchSize}")
    }

    @Test
    fun importShowsADifferingSettingAndMergesItOnlyWhenAccepted() {
        // Only batch size differs, so the comparison table holds exactly one data row under its
        // header.
        phoneWith(connects = true) { batchSize = 6 }
        importShared()
        tap(R.id.dialog_content_configure_connect_to_connect_btn) // "Replace it?"
        val rows = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.threeColumnRecyclerView)
        // Each row becomes its three column texts, header row included.
        val texts = (0 until rows.childCount).map { i -> listOf(R.id.item_three_column_text_c1, R.id.item_three_column_text_c2, R.id.item_three_column_text_c3).map { rows.getChildAt(i).findViewById<TextView>(it).text.toString() } }
        assertEquals(listOf(listOf("Item", "Current", "Shared"), listOf("Batch size", "4", "6")), texts)
        // Declining the merge leaves the stored batch size at 4.
        tap(R.id.dialog_content_configure_connect_to_pause_btn)
        assertEquals(4, project("North")!!.batchSize)

        main.onBackPressed() // from the profile's details, where the merge ended
        TestApp.idle()
        importShared()
        // The first tap answers "Replace it?" and the second accepts the differing setting, after
        // which batch size is 6.
        tap(R.id.dialog_content_configure_connect_to_connect_btn)
        tap(R.id.dialog_content_configure_connect_to_connect_btn)
        assertEquals(6, project("North")!!.batchSize)
        assertTrue("North" in TestApp.shownTexts(main))
    }

    @Test
    fun importOfAnUnknownProfileCreatesItWithItsDevices() {
        // "West" matches no stored project, so the import creates a new one with 2 places.
        phoneWith(connects = true) { farmName = "West"; nrMilkingPlaces = 2 }
        importShared()
        val west = project("West")!!
        // Leaves are counted for West's id and halved, since each place has two leaves, so 2
        // places give [2, 2].
        assertEquals(listOf(2L, 2L), listOf(west.nrMilkingPlaces.toLong(), realm.where(Leaf::class.java).equalTo("project.id", west.id).count() / 2))
        assertTrue("West" in TestApp.shownTexts(main))
    }
}
