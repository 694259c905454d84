package com.bralador.configapp.fragments

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.configapp.views.SpinnerView
import com.bralador.stub.controller.StandInController
import com.bralador.thor.parameterFile.Parser
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Service screen's jobs, each against the stand-in controller, from a tap on the screen. */
@RunWith(RobolectricTestRunner::class)
class ServiceFragmentTest {

    /**
     * A var because the IOM test swaps in a second controller with another address; stop()
     * switches off only the one held at the end, so that test switches off the first one itself.
     */
    private var controller = StandInController()
    private lateinit var main: MainActivity

    @Before
    fun start() {
        main = TestApp.startMain()
        controller.switchOn()
        TestApp.navigate(main, R.id.serviceFragment)
    }

    @After
    fun stop() {
        // The connection is a singleton, so closing it keeps the next test from reusing a link to
        // a controller that is about to be switched off; the safe call covers a test that never
        // connected.
        BtConnection.getInstance()?.close()
        controller.switchOff()
    }

    /**
     * Always the most recent dialog, so after a tap opens a new one, later calls reach the new
     * dialog and not the one before it.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    /**
     * Taps the screen's button, then connects its dialog to the controller that waits for a manual connection, and
     * waits for the dialog's work when it asks nothing more ([done]).
     */
    private fun connect(button: Int? = null, done: Boolean = true) {
        // The button is omitted when a dialog asking for the connection is already open, as after
        // the accept tap in changeStatus().
        button?.let { main.findViewById<View>(it).performClick() }
        TestApp.idle()
        dialog().findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
        // The backup slot test passes done = false because its dialog then waits for a slot choice
        // instead of finishing.
        if (done) assertTrue(TestApp.waitDone())
    }

    private fun shownText(title: Int): String {
        // Waits up to 15 s for a showing dialog that has the help text view, then checks that the
        // title is among the texts on screen before returning that view's text.
        assertTrue(TestApp.waitFor(15_000) { dialog().isShowing && dialog().findViewById<View>(R.id.dialog_content_help_text) != null })
        assertTrue(main.getString(title) in TestApp.shownTexts(main))
        return dialog().findViewById<TextView>(R.id.dialog_content_help_text).text.toString()
    }

    @Test
    fun deviceDetailsAreShownCopiedAndShared() {
        connect(R.id.fragment_service_get_device_info)
        val text = shownText(R.string.device_info)
        for (line in listOf("Product Code: 89491780", "Production Code: AB12345", "Bt Address: A4:8E:0A:00:00:05",
                "Active Software: 2.5.A.004", "Backup Software: 2.2.A.008", "Previous Backup Software: Empty slot")) {
            // Matching whole lines of the text means a line that only begins the same way does not
            // pass, and the line itself is the failure message.
            assertTrue(line, line in text.lines())
        }
        // A long click copies the text to the clipboard and the info icon shares it as an
        // ACTION_SEND intent; both must carry exactly the shown text.
        dialog().findViewById<View>(R.id.dialog_content_help_text).performLongClick()
        assertEquals(text, main.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        dialog().findViewById<View>(R.id.dialog_custom_info_icon).performClick()
        val shared = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND to text, shared.action to shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** The parameter in the parameter file 13 that the controller holds. */
    private fun StandInController.pending(name: String) = Parser.parse(ByteBuffer.wrap(file("13")!!), "2.5.A.004",
        javaClass.classLoader!!.getResourceAsStream("thor_param.json")).parameters[name]?.value()

    private fun changeStatus(milkingPlace: String?) {
        main.findViewById<View>(R.id.fragment_service_change_status_on_device).performClick()
        TestApp.idle()
        // A null place picks spinner entry 1 instead of typing a number, which
        // disablingSendsNoMilkingPlace expects to store 0 and no place parameter.
        if (milkingPlace == null) dialog().findViewById<SpinnerView>(R.id.changeStatusMode).spinner.setSelection(1)
        else dialog().findViewById<CustomEditTextView>(R.id.milkingPlace).editText.setText(milkingPlace)
        dialog().findViewById<View>(R.id.dialog_disable_enable_accept).performClick()
        // No button here: the accept tap already opened the dialog that asks for the connection.
        connect()
        // pending() needs file 13 on the controller and would fail on its non-null assertion if
        // called before the upload arrives.
        assertTrue(TestApp.waitFor(15_000) { controller.file("13") != null })
    }

    @Test
    fun changeStatusIsUploadedToTheBmThenToTheIom() {
        changeStatus("4")
        // Place "4" must arrive as the enable parameter 1 together with place number 4.
        assertEquals(1 to 4, controller.pending("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE") to
            controller.pending("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO"))
        // The IOM step is recognised only by the dialog showing the sending text formatted with
        // the IOM label.
        val iom = main.getString(R.string.sending_file, main.getString(R.string.send_to_iom))
        assertTrue(TestApp.waitFor(15_000) { dialog().isShowing && iom in TestApp.shownTexts(main) })
        // The IOM is another controller: the BM is left, and the IOM waits for the connection.
        controller.switchOff()
        controller = StandInController(File.createTempFile("iom", ".properties").apply {
            // The second controller starts from the default settings with its own BLE address and
            // address 6 added, so it is a different device from the BM.
            writeText(File(StandInController.DEFAULT_SETTINGS).readText() + "\nble.address=A4:8E:0A:00:00:06\naddress=6\n")
        }).apply { switchOn() }
        connect()
        assertTrue(TestApp.waitFor(15_000) { controller.file("13") != null })
        assertEquals(4, controller.pending("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO"))
    }

    @Test
    fun disablingSendsNoMilkingPlace() {
        changeStatus(null)
        assertEquals(0, controller.pending("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE"))
        assertNull(controller.pending("THOR_PARAM_MILKING_ENABLE_PARLOUR_STATE_CHANGE_FOR_MP_NO"))
    }

    @Test
    fun chosenBackupSlotIsSetAndTheControllerRestarted() {
        connect(R.id.fragment_service_backup_slots, done = false)
        val slots = dialog().findViewById<SpinnerView>(R.id.backupSlots).spinner
        // The slot list fills only after the connection, so the test waits up to 15 s for all 8
        // entries.
        assertTrue(TestApp.waitFor(15_000) { slots.count == 8 })
        assertEquals("2) 2.2.A.008", slots.getItemAtPosition(1))
        slots.setSelection(1)
        dialog().findViewById<View>(R.id.dialog_content_configure_connect_to_connect_btn).performClick()
        assertTrue(TestApp.waitFor(15_000) { controller.value(0x8005) == "15" })
        assertEquals("2", controller.value(6))
    }

    @Test
    fun linersAreShown() {
        connect(R.id.fragment_service_liners)
        assertEquals("Days since liners changed: 12\nLiner contractions in milking: 3400\nLiner contractions in cleaning: 410",
            shownText(R.string.liners))
    }
}
