/*
 * Tests the BML jobs in the main activity on a 360 by 640 dp screen. They cover export and sharing
 * from a profile's details menu, the validation failures, importing devices from a chosen file,
 * creating a profile from a controller's BML, and preview with editing. configuredProfile builds a
 * North profile with product data on every CCM and leaf. bmlContent reduces a profile to strings
 * of what a BML carries, so a file read back through read can be compared with its source as
 * lists. sharedFile takes the exported file from the share intent the activity started, or gives
 * null when none was started.
 */
package com.bralador.configapp.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.DomainFileHelper
import com.bralador.configapp.domain.bml.generateBml
import com.bralador.configapp.domain.bml.parseProjectFromBml
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.takeId
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.javacomm.bml.exception.ThorBmlException
import com.bralador.stub.controller.StandInController
import io.realm.Realm
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The BML jobs: export (a BML written by BmlGenerator reads back through ConfiguratorBMLParser as the same
 * profile) and import from a profile's details menu, a profile from a controller, preview and edit.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class BmlFilesTest {

    /**
     * Each test instance starts its own main activity, so every test begins on the app's first
     * screen.
     */
    private val main = TestApp.startMain()
    private val realm = Realm.getDefaultInstance()

    /** A profile as the form makes it and configuration leaves it: each device connected, with what it reported. */
    private fun configuredProfile(places: Int): Project {
        // takeId assigns the id before fillProjectDevicesData, which builds the devices for the
        // given number of places.
        val project = Project().apply { id = takeId(this); farmName = "North"; nrMilkingPlaces = places }
        DevicesHelper.fillProjectDevicesData(project, realm)
        // The stored project is re-read so the changes in the transaction below are made on
        // managed objects.
        val p = realm.where(Project::class.java).equalTo("id", project.id).findFirst()!!
        realm.executeTransaction {
            p.scbs!!.forEach { it.connected = true; it.productCode = "89491780"; it.productionCode = "AB10000"; it.productVersion = "1.2"; it.bleAddress = "A4:8E:0A:00:00:01" }
            p.leafs!!.forEachIndexed { i, leaf ->
                leaf.connected = true; leaf.productCode = "8949179${leaf.role}"; leaf.productionCode = "CD2000$i"
                leaf.productVersion = "2.1"; leaf.bleAddress = "A4:8E:0A:00:01:0$i"
            }
        }
        return p
    }

    /** What a BML file holds of a profile (names are written with "_" for " ", addresses in lower case). */
    private fun bmlContent(p: Project): List<String> =
        p.scbs!!.map { "${it.number} ${it.uuid} ${it.productCode} ${it.productionCode} ${it.productVersion} ${it.bleAddress?.uppercase()} ${it.parlour?.parlourNumber}" } +
            p.milkingPlaces!!.sortedBy { it.number }.map { "MP ${it.number} ${it.rowNumber} ${it.gangNumber} ${it.network?.networkId} ${it.scb?.number}" } +
            p.leafs!!.sortedBy { it.uuid }.map { l ->
                "${l.role} ${l.linBus} ${l.linCo} ${l.uuid} ${l.productCode} ${l.productionCode} ${l.productVersion} ${l.bleAddress?.uppercase()} " +
                    "${l.scb?.number} ${l.milkingPlace?.number} " + l.instances.map { "${it.network?.networkId}/${it.instanceId}" }
            }

    private fun read(file: File): List<String> {
        var read: Project? = null
        // The parser hands the project to the callback, and the !! below fails if it never does.
        parseProjectFromBml(file) { read = it }
        return bmlContent(read!!)
    }

    private fun menu(project: Project, item: Int) {
        TestApp.navigate(main, R.id.farmProfileDetailsFragment, bundleOf("projectId" to project.id))
        main.findViewById<View>(R.id.view_toolbar_right_button).performClick()
        TestApp.idle()
        TestApp.tapText(main, main.getString(item))
    }

    /**
     * The started activity carries the real share intent in EXTRA_INTENT, whose EXTRA_STREAM Uri
     * names the file.
     */
    private fun sharedFile(): File? = shadowOf(main).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
        ?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
            // The Uri must come from the app's own provider authority, and its last segment is the
            // file's name in the app folder.
            assertEquals("com.bralador.configapp.provider", it.authority)
            File(DomainFileHelper.getAppFolder(), it.lastPathSegment!!)
        }

    @Test
    fun exportedBmlIsSharedWithItsTextDumpAndReadsBackAsTheProfile() {
        val project = configuredProfile(3)
        menu(project, R.string.export)
        val file = sharedFile()!!
        assertEquals(bmlContent(project), read(file))
        // The text dump is expected beside the BML, with thorconfig.bml in the path replaced by
        // conf_app_bml.txt.
        assertTrue(File(file.path.replace("thorconfig.bml", "conf_app_bml.txt")).readText().contains("BML_THOR_CONFIGURATION"))
    }

    @Test
    fun invalidProfileIsExportedOnlyWhenSentAnyway() {
        val project = configuredProfile(2)
        // Giving the leaf at index 2 the production code of the leaf at index 0 makes two devices
        // share one code, so export shows invalid_bml_file instead of sharing.
        realm.executeTransaction { project.leafs!![2].productionCode = project.leafs!![0].productionCode }
        menu(project, R.string.export)
        assertNull(sharedFile())
        assertTrue(main.getString(R.string.invalid_bml_file) in TestApp.shownTexts(main))
        // The connect button in the warning dialog sends the file anyway.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
        assertEquals(bmlContent(project), read(sharedFile()!!))
    }

    @Test
    fun twoDevicesOnOneLinAddressFailTheValidation() {
        val project = configuredProfile(4)
        val onBus1 = project.leafs!!.filter { it.linBus == 1 }.map { it.linCo }
        // With 4 places, bus 1 holds only place 4, at addresses 1 and 2. The chosen leaves are
        // therefore on bus 0 at addresses 3 to 6.
        val onlyOnBus0 = project.leafs!!.filter { it.linBus == 0 && it.linCo !in onBus1 }
        // Copying the first chosen leaf's address to the second puts two devices on one bus
        // address, and generateBml must throw.
        realm.executeTransaction { onlyOnBus0[1].linCo = onlyOnBus0[0].linCo }
        assertThrows(ThorBmlException::class.java) { generateBml(project.id, main) }
    }

    @Test
    fun devicesAreImportedFromAChosenBmlFile() {
        val source = configuredProfile(2)
        // The copy is named North_parlour.bml, and the search text "north parlour" must narrow the
        // list to exactly this file.
        val file = generateBml(source.id, main).file!!.let { it.copyTo(File(it.parentFile, "North_parlour.bml"), true) }
        // South starts with 1 place. After the import its contents must equal the 2-place
        // source's.
        val project = Project().apply { id = takeId(this); farmName = "South"; nrMilkingPlaces = 1 }
        DevicesHelper.fillProjectDevicesData(project, realm)
        menu(project, R.string.import_from_bml_file)
        main.findViewById<EditText>(R.id.view_search_edittext).setText("north parlour")
        TestApp.idle()
        assertEquals(1, main.findViewById<RecyclerView>(R.id.fragment_bml_selection_recycler).adapter!!.itemCount)
        TestApp.tapText(main, file.path)
        assertTrue(main.getString(R.string.bml_file_import_succes) in TestApp.shownTexts(main))
        assertEquals(bmlContent(source), bmlContent(realm.where(Project::class.java).equalTo("id", project.id).findFirst()!!))
    }

    @Test
    fun profileIsCreatedFromTheControllersConfirmedBml() {
        val source = configuredProfile(2)
        val settings = File.createTempFile("controller", ".properties")
        // The controller's settings are the default ones plus a file.10 entry pointing at the
        // generated BML.
        settings.writeText(File(StandInController.DEFAULT_SETTINGS).readText() + "\nfile.10=${generateBml(source.id, main).file}\n")
        val controller = StandInController(settings).apply { switchOn() }
        try {
            main.findViewById<View>(R.id.fragment_farm_profiles_create_from_ccm).performClick()
            TestApp.idle()
            // Clicking the icon connects, and waitDone must report that the work finished.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
            assertTrue(TestApp.waitDone())
            val navigation = main.findNavController(R.id.nav_host_fragment)
            assertTrue(TestApp.waitFor { navigation.currentDestination?.id == R.id.farmProfileFormFragment })
            // The created project is found by the projectId argument of the form screen it
            // navigated to.
            val created = realm.where(Project::class.java).equalTo("id", navigation.currentBackStackEntry!!.arguments!!.getLong("projectId")).findFirst()!!
            assertEquals(bmlContent(source), bmlContent(created))
            assertTrue(created.isFirstCreationFromBML)
        } finally {
            BtConnection.getInstance()?.close()
            controller.switchOff()
        }
    }

    /** Opens the file from the profile's collected files, and its connection box. */
    private fun preview(project: Project): File {
        // Copying the file into the farm's files folder as North.bml lets the collected-files
        // screen list it.
        val file = generateBml(project.id, main).file!!.copyTo(File(DomainFileHelper.getFarmFilesFolder(project.farmName), "North.bml"), true)
        TestApp.navigate(main, R.id.collectFilesFragment, bundleOf("projectId" to project.id))
        TestApp.tapText(main, file.name)
        // CCM names appear with "_" for " ", as they are written in the file.
        TestApp.tapText(main, "CCM_1")
        return file
    }

    @Test
    fun previewEditsADeviceAndWritesTheFileBack() {
        val project = configuredProfile(2)
        val file = preview(project)
        TestApp.tapText(main, "IOM 2")
        ShadowDialog.getLatestDialog().apply {
            // The new production code replaces CD20002, which the expected contents swap in below.
            findViewById<CustomEditTextView>(R.id.dialogProductionCode).editText.setText("EF00042")
            findViewById<View>(R.id.dialog_leaf_edition_accept).performClick()
        }
        main.findViewById<View>(R.id.fragment_bml_preview_accept).performClick()
        TestApp.idle()
        // Accepting returns to the collected files, and only North remains, so the preview's
        // temporary project is gone.
        assertEquals(R.id.collectFilesFragment, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertEquals(listOf("North"), realm.where(Project::class.java).findAll().map { it.farmName })
        assertEquals(bmlContent(project).map { it.replace("CD20002", "EF00042") }, read(file))
    }

    @Test
    fun leavingThePreviewRemovesTheTemporaryProject() {
        preview(configuredProfile(1))
        // While the preview is open there are two projects: North and the preview's temporary one.
        assertEquals(2, realm.where(Project::class.java).count())
        main.onBackPressedDispatcher.onBackPressed()
        TestApp.idle()
        assertEquals(listOf("North"), realm.where(Project::class.java).findAll().map { it.farmName })
    }
}
