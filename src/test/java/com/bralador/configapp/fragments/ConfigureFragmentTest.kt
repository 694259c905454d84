package com.bralador.configapp.fragments

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.dialogs.ConfigurationDialog
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.database.Project
import com.bralador.stub.controller.StandInController
import com.bralador.thor.parameterFile.Parser
import io.realm.Realm
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Configuring a profile's devices from its configure screen, each against a stand-in controller of its own. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp") // the whole configure screen, down to its errors section
class ConfigureFragmentTest {

    private val controllers = mutableListOf<StandInController>()
    private lateinit var main: MainActivity
    private lateinit var project: Project

    @After
    fun stop() {
        BtConnection.getInstance()?.close()
        controllers.forEach { it.switchOff() }
    }

    /** A profile of [places] milking places, made as the profile form makes it, shown on its configure screen. */
    private fun open(places: Int) {
        main = TestApp.startMain()
        val realm = Realm.getDefaultInstance()
        val made = Project(AutomationPanel.values()[0].code).apply { farmName = "Small"; nrMilkingPlaces = places }
        realm.executeTransaction { it.insertOrUpdate(made) }
        DevicesHelper.recreateProjectData(made, realm)
        project = realm.where(Project::class.java).equalTo("id", made.id).findFirst()!!
        TestApp.navigate(main, R.id.configureFragment, bundleOf("projectId" to made.id))
    }

    private fun controller(settings: String) =
        StandInController(File("src/test/resources/$settings")).also { controllers += it; it.switchOn() }

    private fun dialog() = ShadowDialog.getLatestDialog()

    /** Taps the device type's progress row and connects its dialog to the controller that waits for a manual connection. */
    private fun connect(type: String) {
        TestApp.tapText(main, type)
        dialog().findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
    }

    /** The parameter in the parameter file (13) that the app left on the controller. */
    private fun StandInController.pending(name: String) = Parser.parse(ByteBuffer.wrap(file("13")!!), "2.5.A.004",
        javaClass.classLoader!!.getResourceAsStream("thor_param.json")).parameters[name]?.value()

    @Test
    fun eachDeviceIsConfiguredAndRecordedThenTheBmlGoesToTheCcm() {
        open(1)
        val (iom, bm) = project.leafs!!.sortedBy { it.role }
        val ccm = project.scbs!!.single()
        for ((type, settings, device) in listOf(Triple("BM", "controller.properties", bm), Triple("IOM", "controller-iom.properties", iom))) {
            val controller = controller(settings)
            connect(type)
            assertTrue(TestApp.waitDone())
            assertTrue(TestApp.waitFor { device.connected == true })
            assertEquals(controller.address to controller.value(3), device.bleAddress to device.productionCode)
            assertEquals(device.linCo.toString(), controller.value(11))
            assertEquals(device.linCo, controller.pending("THOR_PARAM_COM_INITIAL_LIN_COMM_ID"))
            dialog().findViewById<View>(R.id.dialog_custom_close_icon).performClick()
            controller.switchOff()
        }
        val controller = controller("controller-ccm.properties")
        connect("CCM")
        assertTrue(TestApp.waitDone())
        assertTrue(TestApp.waitFor { ccm.connected == true })
        // The CCM got its address and the LIN buses in use (bus 0 only), and stopped advertising its BML.
        assertEquals(Triple("8", "1", null), Triple(controller.value(11), controller.value(32783), controller.value(32770)))
        dialog().findViewById<View>(R.id.dialog_custom_close_icon).performClick()
        // With every device configured, closing the CCM's dialog sends the BML, then saves a backup.
        assertTrue(TestApp.waitFor(8000) { main.getString(R.string.backup_done_msg) in TestApp.shownTexts(main) })
        assertTrue(controller.file("thor.bml.ucfrm")!!.isNotEmpty())
        dialog().findViewById<View>(R.id.dialog_custom_close_icon).performClick()
        assertEquals(listOf("0", "0", "0", "0"), listOf("Skipped BM", "Skipped IOM", "Skipped CCM", "Errors").map(::count))
    }

    /** The number a section of the configure screen shows. */
    private fun count(section: String) = TestApp.shownTexts(main).let { it[it.indexOf(section) + 1] }

    @Test
    fun theMenuSendsTheBmlToTheCcmOnceTheUserIsNextToIt() {
        open(1)
        val controller = controller("controller-ccm.properties")
        Realm.getDefaultInstance().executeTransaction { // as configuring left them
            project.leafs!!.forEach { it.connected = true; it.productCode = "89491780"; it.productVersion = "1.2"
                it.productionCode = "AB1234${it.linCo}"; it.bleAddress = "A4:8E:0A:00:00:0${it.linCo}" }
            project.scbs!!.single().apply { connected = true; bleAddress = controller.address; productCode = "89491790"; productionCode = "AB12347" }
        }
        main.findViewById<View>(R.id.view_toolbar_right_button).performClick().also { TestApp.idle() }
        TestApp.tapText(main, main.getString(R.string.send_bml))
        assertTrue(main.getString(R.string.stay_next_to_ccm_message) in TestApp.shownTexts(main))
        dialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
        assertTrue(TestApp.waitDone())
        assertTrue(TestApp.waitFor(8000) { main.getString(R.string.backup_done_msg) in TestApp.shownTexts(main) })
        // The BML arrived, was marked for installing (0x8000) and the reinstall message asked for its advertising (29).
        assertTrue(controller.file("thor.bml.ucfrm")!!.isNotEmpty())
        assertEquals("2" to "29", controller.value(0x8000) to controller.value(32770))
    }

    @Test
    fun skipAndPreviousMoveThroughTheDevicesOfTheType() {
        open(3)
        TestApp.tapText(main, "BM")
        TestApp.tapText(main, main.getString(R.string.pause))
        val shown = listOf(R.string.skip, R.string.skip, R.string.previous, R.string.skip, R.string.skip).map {
            TestApp.tapText(main, main.getString(it))
            dialog().findViewById<TextView>(R.id.dialog_content_configure_connect_to_h_progress_text).text.toString() to
                (dialog() as ConfigurationDialog).linCo
        }
        // Skip goes to the next unconfigured BM and from the last back to the first; previous to the one before.
        assertEquals(listOf("2 / 3" to 4, "3 / 3" to 6, "2 / 3" to 4, "3 / 3" to 6, "1 / 3" to 2), shown)
    }

    @Test
    fun aDeviceThatFailsIsRecordedAsAnError() {
        open(1)
        // A controller that does not tell its software version
        val settings = File.createTempFile("controller", ".properties").apply { deleteOnExit() }
        settings.writeText(File("src/test/resources/controller.properties").readLines().filterNot { it.startsWith("softwareVersion") }.joinToString("\n"))
        StandInController(settings).also { controllers += it; it.switchOn() }
        connect("BM")
        assertTrue(TestApp.waitFor { project.configurationErrors.isNotEmpty() })
        val bm = project.leafs!!.single { it.role == 1 }
        assertEquals(Triple("BcpException", bm.id, false), project.configurationErrors.single().let { Triple(it.type, it.leaf?.id, bm.connected) })
        TestApp.tapText(main, main.getString(R.string.cancel))
        assertEquals(listOf("1", "1"), listOf("Skipped BM", "Errors").map(::count))
    }
}
