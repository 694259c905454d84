package com.bralador.configapp.fragments

import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.AppRunner
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.domain.DevicesHelper
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.database.Project
import com.bralador.stub.controller.StandInController
import io.realm.Realm
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Validating a configured profile's devices through its CCM (the stand-in reports the devices on its LIN bus). */
@RunWith(AppRunner::class)
class ValidationFragmentTest {

    private val controller = StandInController(File("src/test/resources/controller-ccm.properties"))
    private lateinit var main: MainActivity
    private lateinit var project: Project

    @After
    fun stop() {
        BtConnection.getInstance()?.close()
        controller.switchOff()
    }

    /** A one-place profile made as the form makes it, its devices configured as the stand-ins ([iomCode] for the IOM), on its details screen. */
    private fun open(iomCode: String) {
        main = TestApp.startMain()
        controller.switchOn()
        val realm = Realm.getDefaultInstance()
        val made = Project(AutomationPanel.values()[0].code).apply { farmName = "Valid"; nrMilkingPlaces = 1 }
        realm.executeTransaction { it.insertOrUpdate(made) }
        DevicesHelper.recreateProjectData(made, realm)
        project = realm.where(Project::class.java).equalTo("id", made.id).findFirst()!!
        realm.executeTransaction {
            project.leafs!!.forEach { it.connected = true; it.productCode = "89491780"; it.productionCode = if (it.role == 0) iomCode else "AB12345" }
            project.scbs!!.single().apply { connected = true; bleAddress = controller.address }
        }
        TestApp.navigate(main, R.id.farmProfileDetailsFragment, bundleOf("projectId" to made.id))
        main.findViewById<View>(R.id.fragment_farm_profile_details_validate).performClick()
        TestApp.idle()
        main.findViewById<View>(R.id.fragment_validation_accept).performClick()
    }

    /** The count the screen's "remaining" row shows. */
    private fun remaining() = main.findViewById<TextView>(R.id.view_two_level_additional_data_text).text.toString()

    @Test
    fun eachReportedDeviceIsMarkedValidated() {
        open("AB12346")
        assertTrue(TestApp.waitFor(8000) { project.leafs!!.all { it.validatedAutomatically } })
        TestApp.idle(1000)
        assertEquals("0", remaining())
    }

    @Test
    fun aReportForADeviceNotInTheProfileChangesNothing() {
        // The IOM on the bus is not the one the profile holds: only the BM gets validated.
        open("XX99999")
        assertTrue(TestApp.waitFor(5000) { project.leafs!!.single { it.role == 1 }.validatedAutomatically })
        TestApp.idle(500)
        assertEquals(false, project.leafs!!.single { it.role == 0 }.validatedAutomatically)
        assertEquals("1", remaining())
    }
}
