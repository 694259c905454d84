/*
 * Tests two parameter screens against the controller. Milking parameters are reached from a
 * profile's details and connectivity parameters from the Service screen. Values are edited, then
 * the tests check what arrives as the controller's file 13 and what profile 1 stores in Realm.
 * start stores the profile, starts the app as the given user, switches the controller on,
 * navigates and taps the screen's button. connect then links the latest dialog to the controller
 * and waits for its work.
 */
package com.bralador.configapp.fragments

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bralador.androidcomm.BtConnection
import com.bralador.configapp.R
import com.bralador.configapp.TestApp
import com.bralador.configapp.activities.MainActivity
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.views.CustomEditTextView
import com.bralador.stub.controller.StandInController
import com.bralador.thor.parameterFile.Parser
import io.realm.Realm
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Milking parameters (a profile's) and connectivity parameters (the Service screen's), edited and sent to the stand-in controller. */
@RunWith(RobolectricTestRunner::class)
class ParameterScreensTest {

    /**
     * A fresh controller for each test; stop closes the Bluetooth connection before switching it
     * off.
     */
    private val controller = StandInController()
    private lateinit var main: MainActivity
    /**
     * Read again on every access, so waits can poll it; null when there is no destination.
     */
    private val destination get() = main.findNavController(R.id.nav_host_fragment).currentDestination?.id

    @After
    fun stop() {
        BtConnection.getInstance()?.close()
        controller.switchOff()
    }

    private fun start(user: String, screen: Int, button: Int?) {
        // use closes this Realm instance once the profile is written.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { it.insertOrUpdate(Project().apply { id = 1L; farmName = "North farm"; automationPlateProductCode = "2150000138" }) }
        }
        main = TestApp.startMain(user)
        controller.switchOn()
        // Both destinations get profile 1's id as their argument.
        TestApp.navigate(main, screen, FarmProfileDetailsFragmentArgs(1L).toBundle())
        // With no button, the test stays on the screen it navigated to.
        button?.let { main.findViewById<View>(it).performClick() }
        TestApp.idle()
    }

    /** Connects the latest dialog to the controller, which waits for a manual connection, and waits for its work. */
    private fun connect() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_content_configure_connect_to_icon).performClick()
        assertTrue(TestApp.waitDone())
    }

    /** Searches the list for [label] and gives its first row. */
    private fun row(list: Int, label: String): View {
        // Filtering should bring the wanted row to position 0, so the label has to be specific
        // enough.
        main.findViewById<EditText>(R.id.view_search_edittext).setText(label)
        TestApp.idle()
        // The !! fails if the first row is not laid out.
        return main.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun View.type(text: String) = findViewById<CustomEditTextView>(R.id.view_table_range_edit).editText.setText(text)

    /** The parameter file 13 (pending) that arrived at the controller, parsed back. */
    private fun sent(): Map<String, Int> {
        // Allows up to 15 s, since the upload only follows the dialog's work.
        assertTrue(TestApp.waitFor(15_000) { controller.file("13") != null })
        // Parses the file and keeps each parameter's value, for comparison by name.
        return Parser.parse(ByteBuffer.wrap(controller.file("13")!!), "2.5.A.004", javaClass.classLoader!!.getResourceAsStream("thor_param.json"))
            .parameters.mapValues { it.value.value() }
    }

    /**
     * Null when the profile has no milking parameters, as a declined edit leaves it.
     */
    private fun stored() = Realm.getDefaultInstance().use { r -> r.where(Project::class.java).equalTo("id", 1L).findFirst()!!.milkingParameters?.associate { it.key to it.value } }

    @Test
    fun milkingParametersAreStoredOnTheProfileAndArriveInTheParameterFile() {
        start("tester", R.id.farmProfileDetailsFragment, R.id.fragment_farm_profile_details_milking_parameters)
        TestApp.tapText(main, "Cluster retraction")
        // The typed 4.5 arrives and is stored as 4500.
        row(R.id.milkingParamsViewHolder, "Take-off delay").type("4.5")
        // Turning sweep on also brings a sweep delay of 2000 that was never typed.
        row(R.id.milkingParamsViewHolder, "Milk sweep").findViewById<View>(R.id.view_checkbox_item_checkbox).performClick()
        main.findViewById<View>(R.id.fragment_milking_params_button_accept).performClick()
        TestApp.idle()
        connect()
        val sent = sent()
        assertTrue(TestApp.waitFor { destination == R.id.farmProfileDetailsFragment })
        val expected = mapOf("THOR_PARAM_MILKING_TAKE_OFF_DELAY" to 4500, "THOR_PARAM_MILKING_ENABLE_SWEEP" to 1, "THOR_PARAM_MILKING_SWEEP_DELAY" to 2000)
        assertEquals(expected, expected.mapValues { sent[it.key] })
        // The profile in Realm holds the same values the controller received.
        assertEquals(expected, expected.mapValues { stored()!![it.key] })
    }

    @Test
    fun declinedMilkingParametersLeaveTheProfileUnchanged() {
        start("tester", R.id.farmProfileDetailsFragment, R.id.fragment_farm_profile_details_milking_parameters)
        row(R.id.milkingParamsViewHolder, "Post-milking time").type("20")
        // Declining returns to the details and stores nothing.
        main.findViewById<View>(R.id.fragment_milking_params_button_decline).performClick()
        TestApp.idle()
        assertEquals(R.id.farmProfileDetailsFragment, destination)
        assertNull(stored())
    }

    @Test
    fun connectivityParametersAreReadFromTheControllerAndSentBack() {
        // Only this user gets the connectivity parameters button; the last test shows it hidden
        // for "tester".
        start("SERVICE_PASSWORD_PLACEHOLDER", R.id.serviceFragment, R.id.fragment_service_connectivity_parameters)
        // This first connection reads the parameters from the controller.
        connect()
        assertTrue(TestApp.waitFor(15_000) { destination == R.id.connectivityPatametersFragment })
        assertEquals(110, main.findViewById<RecyclerView>(R.id.connectivityParamsViewHolder).adapter!!.itemCount)
        val row = row(R.id.connectivityParamsViewHolder, "cleaning pulsation rate")
        // The controller's current rate, 62, appears as 62.0.
        assertEquals("62.0", row.findViewById<TextView>(R.id.view_table_range_table_row_2_cell_3).text)
        row.type("64")
        main.findViewById<View>(R.id.fragment_milking_params_button_accept).performClick()
        TestApp.idle()
        connect()
        val sent = sent()
        // All 110 go back, with the rate at 64 and the take-off delay left at 3000.
        assertEquals(listOf(110, 64, 3000), listOf(sent.size, sent["THOR_PARAM_CLEANING_PULSATION_RATE"], sent["THOR_PARAM_MILKING_TAKE_OFF_DELAY"]))
    }

    @Test
    fun onlyTheServiceUserSeesConnectivityParameters() {
        start("tester", R.id.serviceFragment, null)
        // The button is hidden for this user.
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragment_service_connectivity_parameters).visibility)
    }
}
