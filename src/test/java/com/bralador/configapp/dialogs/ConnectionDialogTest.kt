/*
 * Tests the dialog that connects to a controller. It is opened from the Service screen's
 * device-info button while two StandInController instances, built from property files in the test
 * resources, are switched on. Setup starts the main activity, switches both controllers on,
 * navigates and clicks, then idles so the dialog is showing for each test. Teardown closes any
 * open BtConnection, switches the controllers off and clears CodeScanner's image property, so a QR
 * image set by one test cannot reach the next. The tests cover a QR code carrying an address, a
 * scan that lists a controller, and connecting while Bluetooth is off.
 */
package com.bralador.configapp.dialogs

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.activities.RequestPermissionActivity
import com.bralador.stub.controller.StandInController
import com.budiyev.android.codescanner.CodeScanner
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Connecting a device dialog to a controller (here the Service screen's device info), with two controllers in reach. */
@RunWith(RobolectricTestRunner::class)
class ConnectionDialogTest {

    /**
     * There is one controller per settings file. The scan test expects the one at
     * A4:8E:0A:00:00:06 to be offered.
     */
    private val controllers = listOf("controller.properties", "controller-iom.properties")
        .map { StandInController(File("src/test/resources/$it")) }
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = TestApp.startMain()
        controllers.forEach { it.switchOn() }
        TestApp.navigate(main, R.id.serviceFragment)
        main.findViewById<View>(R.id.fragment_service_get_device_info).performClick()
        // The idle lets the connection dialog show before a test reads
        // ShadowDialog.getLatestDialog().
        TestApp.idle(100)
    }

    @After
    fun stop() {
        BtConnection.getInstance()?.close()
        controllers.forEach { it.switchOff() }
        System.clearProperty(CodeScanner.IMAGE_PROPERTY)
    }

    @Test
    fun aQrCodeConnectsToTheAddressItCarriesOnceTheCameraIsAllowed() {
        val image = File.createTempFile("code", ".png").apply { deleteOnExit() }
        // The last of the three space-separated fields, with colons inserted, is the address
        // A4:8E:0A:00:00:05 that the final assertion looks for.
        val matrix = QRCodeWriter().encode("89491780 AB12345 A48E0A000005", BarcodeFormat.QR_CODE, 200, 200)
        ImageIO.write(BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).apply {
            // Set modules are drawn black (0) and the rest white (0xFFFFFF), on a 200 by 200 image
            // matching the encoded size.
            for (x in 0 until 200) for (y in 0 until 200) setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        }, "png", image)
        // CodeScanner is given the generated image's path through its IMAGE_PROPERTY system
        // property.
        System.setProperty(CodeScanner.IMAGE_PROPERTY, image.path)
        // The camera starts out denied, so tapping scan must go through the permission request
        // first.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)

        TestApp.tapText(main, main.getString(R.string.scan_qr))
        // The camera is asked for through RequestPermissionActivity; once allowed, the scan goes on.
        val request = shadowOf(app).nextStartedActivity
        assertEquals(RequestPermissionActivity::class.java.name, request.component?.className)
        // The permission activity is built from the captured intent, and the request it made is
        // read back so its request code can be answered.
        val asking = Robolectric.buildActivity(RequestPermissionActivity::class.java, request).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        // The permission is granted in the shadow before the result is delivered, as if the user
        // had accepted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        // Each shown text is split into lines and an exact line is matched, so the address must
        // appear on a line of its own.
        assertTrue(TestApp.waitFor { TestApp.shownTexts(main).any { "Bt Address: A4:8E:0A:00:00:05" in it.lines() } })
    }

    @Test
    fun aScanOffersTheNearestController() {
        TestApp.tapText(main, main.getString(R.string.scan))
        // The wait is given 6000 rather than waitFor's default, because both controllers must be
        // scanned before connect appears.
        assertTrue(TestApp.waitFor(6000) { main.getString(R.string.connect) in TestApp.shownTexts(main) })
        assertTrue(main.getString(R.string.address_with_placeholder, "A4:8E:0A:00:00:06") in TestApp.shownTexts(main))
    }

    @Test
    fun connectingWithBluetoothOffGivesTheErrorDialogWithRetry() {
        // getDefaultAdapter is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        val connection = ShadowDialog.getLatestDialog()
        // Clicking the icon starts the connect attempt with Bluetooth disabled.
        connection.findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
        TestApp.idle()
        // The connection dialog must close, and a help dialog carrying err_bluetooth_text must be
        // showing in its place.
        assertFalse(connection.isShowing)
        assertTrue(ShadowDialog.getShownDialogs().any {
            it.isShowing && it.findViewById<TextView>(R.id.dialog_content_help_text)?.text?.toString() == main.getString(R.string.err_bluetooth_text)
        })
        // Both the exception name and the retry text must be visible.
        assertTrue(listOf("ThorBleNotEnabledException", main.getString(R.string.retry)).all { it in TestApp.shownTexts(main) })
    }
}
