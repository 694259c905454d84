/*
 * Checks the Troubleshooting screen's jobs against a StandInController whose settings each test
 * builds in open(), so that a test can choose the alarm value the controller reports. tap() clicks
 * a view in the showing dialog, or on the screen when there is none, and connectUntil() runs the
 * two-tap connection and then waits for an expected answer. The results are read from the joined
 * screen texts or from values the controller stores. Each test must call open() first, because
 * off() uses the late-initialised controller.
 */
package com.bralador.configapp.fragments

import android.view.View
import android.widget.Spinner
import com.bralador.configapp.R
import com.bralador.configapp.AppRunner
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.stub.controller.StandInController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Properties

/** The Troubleshooting screen's jobs against the stand-in controller. */
@RunWith(AppRunner::class)
class TroubleshootingFragmentTest {

    private lateinit var controller: StandInController
    private lateinit var activity: MainActivity

    private fun open(alarm: Int = 0) {
        // Loads the default settings and changes only key kv.0x8017.0, which holds 0 unless a test
        // asks for another alarm.
        val settings = Properties().apply { File(StandInController.DEFAULT_SETTINGS).inputStream().use { load(it) } }
        settings["kv.0x8017.0"] = alarm.toString()
        // The edited settings go to a temporary file because the controller is built from a file.
        val file = File.createTempFile("controller", ".properties").apply { outputStream().use { settings.store(it, null) } }
        controller = StandInController(file)
        activity = TestApp.startMain()
        controller.switchOn()
        TestApp.navigate(activity, R.id.troubleshootingFragment)
    }

    @After
    fun off() = controller.switchOff()

    private fun tap(id: Int, idle: Boolean = true) {
        val dialog = ShadowDialog.getLatestDialog()
        (dialog?.takeIf { it.isShowing }?.findViewById<View>(id) ?: activity.findViewById(id)).performClick()
        if (idle) TestApp.idle()
    }

    /** Scans for the controller, connects, and waits for the dialog's answer [shown], after its work when [done] ends it. */
    private fun connectUntil(shown: String, ms: Long = 20_000, done: Boolean = false): List<String> {
        tap(R.id.dialog_content_configure_connect_to_connect_btn)
        // The first tap scans; the second is made only once a text equal to the connect label
        // appears, within 20 s.
        assertTrue(TestApp.waitFor(20_000) { TestApp.shownTexts(activity).any { it == activity.getString(R.string.connect) } })
        // When done is set, idling is skipped so that waitDone does the waiting for the job.
        tap(R.id.dialog_content_configure_connect_to_connect_btn, idle = !done)
        if (done) assertTrue(TestApp.waitDone())
        // The wait's result is ignored and the texts are returned either way; the advertising
        // check relies on this, since for an advertised slot the expected text never comes and the
        // wait just runs out.
        TestApp.waitFor(ms) { TestApp.shownTexts(activity).any { shown in it } }
        return TestApp.shownTexts(activity)
    }

    @Test
    fun monitoringDataIsReadAndShown() {
        open()
        tap(R.id.fragment_troubleshooting_device_monitoring_data)
        // Joining every shown text lets one contains() check find words that span several views.
        val text = connectUntil("Startup counter", done = true).joinToString("\n")
        assertTrue(text, text.contains("Startup counter: 14"))
        assertTrue(text, text.contains("(UTC): 2022-04-15 05:20"))
        assertTrue(text, text.contains("Total run time: 1 h 26 min 40 s"))
        assertTrue(text, text.contains("24100"))
    }

    @Test
    fun alarmBitsAreDecodedAndNoAlarmIsOk() {
        open(alarm = 5)
        tap(R.id.fragment_troubleshooting_get_alarm_status)
        val text = connectUntil("lost connection", done = true).joinToString("\n")
        assertTrue(text, text.contains("BM213 has lost connection to the milking unit IOM200\n- Display unit DM223"))
        // open() replaces the controller, and off() reaches only the last one, so the first is
        // switched off here.
        controller.switchOff()

        open(alarm = 0)
        tap(R.id.fragment_troubleshooting_get_alarm_status)
        assertTrue(connectUntil("Everything", done = true).contains("Everything is OK!"))
    }

    @Test
    fun advertisingIsStartedThenCheckedAndLinReconfigured() {
        open()
        tap(R.id.fragment_troubleshooting_configuration_features)
        tap(R.id.fragment_configuration_features_reinstall_baseline)
        tap(R.id.dialog_content_configure_connect_to_connect_btn)   // next: start advertising the confirmed BML
        connectUntil(activity.getString(R.string.configuring))
        // Polls the controller's key 32770 until it reads 10, with waitFor's default timeout.
        assertTrue(TestApp.waitFor { controller.value(32770) == "10" })

        // a check ends quietly when the slot is advertised, and with "not advertising" when no event comes
        val notAdvertising = activity.getString(R.string.device_is_not_advertising)
        // Slot 0 is expected to advertise and slot 1 not.
        for ((slot, advertised) in listOf(0 to true, 1 to false)) {
            // Closing every dialog makes the next tap find the button on the screen and not in a
            // leftover dialog.
            ShadowDialog.getShownDialogs().forEach { it.dismiss() }
            tap(R.id.fragment_configuration_features_reinstall_baseline)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.function).findViewById<Spinner>(R.id.view_spinner_spinner).setSelection(2)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.file).findViewById<Spinner>(R.id.view_spinner_spinner).setSelection(slot)
            tap(R.id.dialog_content_configure_connect_to_connect_btn)   // next: check
            connectUntil(notAdvertising, 20_000)
            // A slot counts as advertised when the "not advertising" text is absent after the full
            // wait.
            assertEquals(advertised, !TestApp.shownTexts(activity).contains(notAdvertising))
        }

        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        tap(R.id.fragment_configuration_features_reconfigure_lin)
        connectUntil("")
        // Polls the controller's key 0x800F until it reads 31.
        assertTrue(TestApp.waitFor { controller.value(0x800F) == "31" })
    }
}
