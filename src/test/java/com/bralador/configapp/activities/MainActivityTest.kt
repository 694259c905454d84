/*
 * Exercises MainActivity under Robolectric: the drawer entries, the toolbar, feedback, about,
 * update checks, database export and import, and how permissions and the Bluetooth connection
 * follow the activity's lifecycle. Most tests start from TestApp.startMain, which grants
 * permissions, turns Bluetooth on and logs a user in. A helper puts a single Project with a known
 * farm name into the default Realm, so screens and exported files have content to check. Clicks
 * are always followed by an idle of the main thread, because the app's reactions are queued there
 * and the assertions read their results.
 */
package com.bralador.configapp.activities

import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.AppRunner
import com.bralador.configapp.BuildConfig
import com.bralador.configapp.ProcessExit
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.fragments.BaseFragment
import com.bralador.configapp.utils.DBFileHelper
import com.bralador.configapp.utils.FileHelper
import com.bralador.configapp.utils.Preferences
import com.bralador.stub.store.ShadowAppUpdateManagerFactory
import io.realm.Realm
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppRunner::class)
class MainActivityTest {

    /**
     * Clicks and then idles, because navigation, dialogs and finishing are queued on the main
     * thread and would not yet show otherwise.
     */
    private fun tap(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        TestApp.idle()
    }

    /** Drawer, "Import / export database", then its button [n] (0 import, 1 export). */
    private fun importExport(main: MainActivity, n: Int) {
        tap(main, R.id.view_navigation_import_export_db)
        // The dialog's buttons sit in one layout in a fixed order, so the child index picks import
        // or export.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialog_content_button_list_layout).getChildAt(n).performClick()
        TestApp.idle()
    }

    /**
     * Empties the Project table first so the database holds exactly one row, id 1, and returns the
     * Realm file's path so a test can compare its bytes after an import.
     */
    private fun store(farm: String) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            r.where(Project::class.java).findAll().deleteAllFromRealm()
            r.insertOrUpdate(Project().apply { id = 1; farmName = farm })
        }
        realm.path
    }

    @Test
    fun storedUserStartsOnMainAndLogOutReturnsToLogIn() {
        Preferences.setLoggedUser("anna")
        val start = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a user already stored, LoginActivity goes straight on to MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)

        val main = TestApp.startMain("anna")
        tap(main, R.id.view_navigation_drawer_login_activity)
        assertFalse(Preferences.isLoggedIn())
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // After logging out no user is stored, so a fresh LoginActivity stays open instead of
        // forwarding.
        assertFalse(Robolectric.buildActivity(LoginActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun drawerOpensScreensAndToolbarFollowsThem() {
        store("North farm")
        val main = TestApp.startMain()
        // The right toolbar button is expected to show only on the farm profiles screen.
        val kebab = main.findViewById<View>(R.id.view_toolbar_right_button)
        for ((item, screen) in listOf(R.id.view_navigation_drawer_service to R.id.serviceFragment,
                R.id.view_navigation_drawer_troubleshooting to R.id.troubleshootingFragment,
                R.id.view_navigation_drawer_farm_profile to R.id.farmProfilesFragment)) {
            tap(main, item)
            assertEquals(screen, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
            // The current screen is the last fragment of the nav host's child manager; its title
            // resource must match the toolbar text.
            val fragment = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last() as BaseFragment
            assertEquals(main.getString(fragment.titleStringResID!!), main.findViewById<TextView>(R.id.view_toolbar_title).text.toString())
            assertEquals(screen == R.id.farmProfilesFragment, kebab.visibility == View.VISIBLE)
            assertEquals(View.GONE, main.findViewById<View>(R.id.view_toolbar_right_info_button).visibility)
        }
        // The loop ends on the farm profiles screen, where the right button opens a menu holding
        // the import-shared entry.
        kebab.performClick()
        TestApp.idle()
        assertTrue(TestApp.shownTexts(main).contains(main.getString(R.string.fragment_farm_profiles_import_shared)))
    }

    @Test
    fun feedbackOpensTheMailChooser() {
        val main = TestApp.startMain()
        tap(main, R.id.view_navigation_drawer_give_feedback)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(main.getString(R.string.feedback_intent_chooser_label), chooser.getStringExtra(Intent.EXTRA_TITLE))
        // getParcelableExtra without a class argument is deprecated on newer APIs, hence the
        // suppression.
        @Suppress("DEPRECATION") val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Only the end of the scheme-specific part is compared, so the recipient part is not
        // pinned by the test.
        assertTrue(mail.data!!.schemeSpecificPart.endsWith("?subject=" + main.getString(R.string.feedback_subject) +
            "&body=" + main.getString(R.string.feedback_initial_message)))
    }

    @Test
    fun aboutShowsTheVersions() {
        val main = TestApp.startMain()
        tap(main, R.id.view_navigation_drawer_about)
        assertTrue(TestApp.shownTexts(main).contains(main.getString(R.string.about_content,
            BuildConfig.VERSION_NAME, BuildConfig.MPC_SW_VERSION, BuildConfig.CCM_SW_VERSION, BuildConfig.BASE_LINE)))
    }

    @Test
    fun checkForUpdatesReportsNothingFound() {
        val main = TestApp.startMain()
        tap(main, R.id.view_navigation_check_for_updates)
        // The update check answers asynchronously, so the test polls up to the default five
        // seconds for the text.
        assertTrue(TestApp.waitFor { TestApp.shownTexts(main).contains(main.getString(R.string.check_for_updates_nothing)) })
    }

    @Test
    fun anOfferedUpdateIsAcceptedIntoTheImmediateUpdateFlow() {
        // The property makes the stubbed update manager offer an update; it is cleared in finally
        // so later tests in the same process see none.
        System.setProperty(ShadowAppUpdateManagerFactory.UPDATE_PROPERTY, "2")
        try {
            val main = TestApp.startMain()
            tap(main, R.id.view_navigation_check_for_updates)
            assertTrue(TestApp.waitFor { TestApp.shownTexts(main).contains(main.getString(R.string.check_for_updates_found)) })
            // Accepting goes through the dialog's button with the connect id; the stub's offered
            // update must then show its immediate flow.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
            assertTrue(TestApp.waitFor { ShadowAppUpdateManagerFactory.offered!!.isImmediateFlowVisible })
        } finally {
            System.clearProperty(ShadowAppUpdateManagerFactory.UPDATE_PROPERTY)
        }
    }

    @Test
    fun exportWritesACopyOfTheDatabase() {
        store("North farm")
        val main = TestApp.startMain()
        importExport(main, 1)
        // single fails when no backup file or more than one is in the folder, so the export must
        // leave exactly one copy.
        val copy = DBFileHelper.getDBRootFolder().listFiles()!!.single { it.name.endsWith(DBFileHelper.DB_BACKUP_FILE) }
        // The test relies on the farm name appearing as text inside the copied Realm file.
        assertTrue(copy.readText().contains("North farm"))
        assertTrue(TestApp.shownTexts(main).contains(main.getString(R.string.export_db_success)))
    }

    @Test
    fun exportThatCannotWriteShowsTheFailure() {
        val folder = File(FileHelper.MAIN_APP_EXTERNAL_FOLDER, DBFileHelper.DB_FOLDER)
        folder.deleteRecursively()
        folder.parentFile!!.mkdirs()
        // A plain file takes the place of the database folder, so the export cannot create its
        // folder there and must report failure.
        folder.writeText("a file where the folder should be")
        try {
            val main = TestApp.startMain()
            importExport(main, 1)
            assertTrue(TestApp.shownTexts(main).contains(main.getString(R.string.export_db_fail)))
        } finally {
            // Removes the blocking file, since the app's storage folder is kept across tests.
            folder.delete()
        }
    }

    @Test
    fun importFromAnotherScreenReplacesTheDatabaseAndRestarts() {
        val path = store("North farm")
        val folder = DBFileHelper.getDBRootFolder().apply { deleteRecursively(); mkdirs() }
        val backup = File(folder, "farm_a.realm").apply { Realm.getDefaultInstance().use { it.writeCopyTo(this) } }
        // Alongside a real Realm copy holding North farm sit a second .realm file with text
        // content and a non-Realm file.
        File(folder, "farm_b.realm").writeText("{}")
        File(folder, "notes.txt").writeText("not a database")
        // The live database now holds South farm, so the import's effect can be seen.
        store("South farm")
        val controller = TestApp.startMainController()
        val main = controller.get()
        tap(main, R.id.view_navigation_drawer_service)
        importExport(main, 0)

        val list = main.findViewById<RecyclerView>(R.id.fragment_bml_selection_recycler)
        // Two rows, one per .realm file; the .txt file is not listed.
        assertEquals(2, list.adapter!!.itemCount)
        // The filter text must still match farm_a.realm and leave a single row.
        main.findViewById<View>(R.id.fragment_farm_profiles_searchview).findViewById<EditText>(R.id.view_search_edittext).setText("farm a")
        TestApp.idle()
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestApp.idle()
        assertTrue(TestApp.shownTexts(main).contains(main.getString(R.string.import_db_disclaimer)))
        // Confirming the disclaimer ends the process; under the test runner that exit surfaces as
        // ProcessExit, here with status 0.
        val exit = assertThrows(ProcessExit::class.java) {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
        }
        assertEquals(0, exit.status)
        // The chosen backup must have replaced the live Realm file byte for byte.
        assertEquals(backup.readText(), File(path).readText())

        // The new start, from the launcher intent the app started before it ended.
        val launch = shadowOf(main).nextStartedActivity
        // The old activity is taken down as the ended process would leave it, and the disclaimer
        // is dismissed so the text helpers do not read it.
        controller.pause().stop().destroy()
        ShadowDialog.getLatestDialog().dismiss() // the disclaimer went with the old process
        // LoginActivity is rebuilt from the recorded launch intent and, with the user still
        // stored, forwards to MainActivity, which now lists only the imported farm.
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val shown = TestApp.shownTexts(TestApp.startMain())
        assertTrue(shown.contains("North farm") && !shown.contains("South farm"))
    }

    @Test
    fun theConnectionIsClosedWhenTheScreenGoesAfterItsStateWasSaved() {
        val controller = TestApp.startMainController()
        assertNotNull(BtConnection.getInstance())
        // The state is saved before destroy, as when the system takes the screen away; the
        // connection singleton must still be cleared.
        controller.pause().stop().saveInstanceState(Bundle()).destroy()
        assertNull(BtConnection.getInstance())
    }

    @Test
    fun permissionsAtStartOpenTheConnectionOrCloseTheApp() {
        Preferences.setLoggedUser("anna")
        val perms = MainActivity.ALL_NEEDED_PERMISSONS
        // Built directly rather than through startMain, and the activity is expected to request
        // its permissions with its own request code.
        val granted = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(MainActivity.PERMISSION_REQ_CODE, shadowOf(granted).lastRequestedPermission.requestCode)
        // Until the permission result arrives, btConnection is an uninitialised lateinit property,
        // so reading it throws.
        assertThrows(UninitializedPropertyAccessException::class.java) { granted.btConnection }
        granted.onRequestPermissionsResult(MainActivity.PERMISSION_REQ_CODE, perms, IntArray(perms.size) { PERMISSION_GRANTED })
        assertNotNull(granted.btConnection)
        assertFalse(granted.isFinishing)

        val refused = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Denying only the first permission is enough for the activity to finish.
        refused.onRequestPermissionsResult(MainActivity.PERMISSION_REQ_CODE, perms, IntArray(perms.size) { if (it == 0) PERMISSION_DENIED else PERMISSION_GRANTED })
        assertTrue(refused.isFinishing)
    }
}
