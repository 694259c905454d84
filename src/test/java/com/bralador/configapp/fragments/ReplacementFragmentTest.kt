package com.bralador.configapp.fragments

import android.view.View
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
import com.budiyev.android.codescanner.CodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import io.realm.Realm
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** Replacing a profile's devices: the new one (the stand-in BM) is scanned, configured and saved, then the CCM is told. */
@RunWith(AppRunner::class)
class ReplacementFragmentTest {

    private val ccm = StandInController(File("src/test/resources/controller-ccm.properties"))
    private val newBm = StandInController(File("src/test/resources/controller.properties"))
    private lateinit var main: MainActivity
    private lateinit var project: Project

    @After
    fun stop() {
        BtConnection.getInstance()?.close()
        ccm.switchOff()
        newBm.switchOff()
        System.clearProperty(CodeScanner.IMAGE_PROPERTY)
    }

    /** A configured one-place profile made as the form makes it, on its replacement screen. */
    private fun open() {
        main = TestApp.startMain()
        ccm.switchOn()
        newBm.switchOn()
        val realm = Realm.getDefaultInstance()
        val made = Project(AutomationPanel.values()[0].code).apply { farmName = "Swap"; nrMilkingPlaces = 1 }
        realm.executeTransaction { it.insertOrUpdate(made) }
        DevicesHelper.recreateProjectData(made, realm)
        project = realm.where(Project::class.java).equalTo("id", made.id).findFirst()!!
        realm.executeTransaction {
            project.leafs!!.forEach { it.connected = true; it.productCode = "89491780"; it.productVersion = "1.2"; it.productionCode = "AB0000${it.linCo}"; it.bleAddress = "A4:8E:0A:00:01:0${it.linCo}" }
            project.scbs!!.single().apply { connected = true; bleAddress = ccm.address; productCode = "89491790"; productVersion = "1.0"; productionCode = "AB12347"; softwareVersion = "2.5.A.004" }
        }
        TestApp.navigate(main, R.id.farmProfileDetailsFragment, bundleOf("projectId" to made.id))
        main.findViewById<View>(R.id.fragment_farm_profile_details_replace_device).performClick()
        TestApp.idle()
    }

    @Test
    fun aReplacedBmIsSavedAndTheCcmGetsTheBmlAndItsLinBus() {
        open()
        val bm = project.leafs!!.single { it.role == 1 }
        TestApp.tapText(main, "BM 1")
        TestApp.tapText(main, "Next")
        scanned("89491780 AB12345 A48E0A000005")
        TestApp.tapText(main, main.getString(R.string.scan_qr))
        assertTrue(TestApp.waitDone())
        assertTrue(TestApp.waitFor(8000) { main.getString(R.string.stay_next_to_ccm_message) in TestApp.shownTexts(main) })
        // The new BM took the old one's LIN address and got its application parameters (file 13, then restarted).
        assertEquals(listOf("AB12345", "A4:8E:0A:00:00:05", "2", "2"), listOf(bm.productionCode, bm.bleAddress, newBm.value(11), newBm.value(32768)))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
        assertTrue(TestApp.waitDone())
        assertTrue(TestApp.waitFor(8000) { main.getString(R.string.replacement_succeed_msg) in TestApp.shownTexts(main) })
        // The CCM got the BML as file 46 (software 2.5), was asked to reinstall it, and to reconfigure LIN bus 0.
        assertTrue(ccm.file("46")!!.isNotEmpty())
        assertEquals(listOf("46", "1"), listOf(ccm.value(0x8002), ccm.value(32783)))
    }

    @Test
    fun devicesAreReplacedByTypeAndPreviousGoesBackOne() {
        open()
        listOf("BM 1", "IOM 1", "Next", main.getString(R.string.pause)).forEach { TestApp.tapText(main, it) }
        val titles = listOf(R.string.skip, R.string.previous, R.string.skip).map {
            TestApp.tapText(main, main.getString(it))
            TestApp.shownTexts(main).first()
        }
        // Picked BM then IOM, the IOM comes first (by type); skip goes to the BM, previous back to the IOM.
        assertEquals(listOf("Connect to BM", "Connect to IOM", "Connect to BM"), titles)
    }

    /** What the camera sees: a QR code of [text]. */
    private fun scanned(text: String) {
        val image = File.createTempFile("code", ".png").apply { deleteOnExit() }
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).apply {
            for (x in 0 until 200) for (y in 0 until 200) setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        }, "png", image)
        System.setProperty(CodeScanner.IMAGE_PROPERTY, image.path)
    }
}
