/*
 * Tests the parameter model behind the milking parameter screens.
 * MilingParametersHelper.getAllParameterItems builds the Parameter list for an access level and
 * automation panel, optionally seeded with stored RealmPair values. The tests change currentValue
 * to check validity, enabling and scaled values, then write the list into a wrapper from
 * ThorParametersHelper with updateWrapperToParameterValues. The last test also turns the wrapper
 * into a parameter file with ParameterFileGenerator and parses it back with Parser, so what a
 * profile sends is checked as it leaves.
 */
package com.bralador.configapp.domain.parameters

import com.bralador.configapp.domain.models.AccessLevel
import com.bralador.configapp.domain.models.AutomationPanel
import com.bralador.configapp.domain.models.MaximumBloodLevel
import com.bralador.configapp.domain.models.database.Project
import com.bralador.configapp.domain.models.database.RealmPair
import com.bralador.configapp.domain.parameters.milking.MilingParametersHelper
import com.bralador.configapp.domain.parameters.model.Parameter
import com.bralador.configapp.domain.parameters.model.RangeParameter
import com.bralador.configapp.fragments.MilkingParametersFragment
import com.bralador.thor.parameterFile.ParameterFileGenerator
import com.bralador.thor.parameterFile.Parser
import io.realm.RealmList
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the milking parameter screens: bounds, dependent parameters, and the file made from a profile's values. */
@RunWith(RobolectricTestRunner::class)
class MilkingParametersTest {

    /**
     * The wrapper is built from the screen's default software product code and version and the
     * given plate code, and the !! fails if none is returned.
     */
    private fun wrapper(plate: String? = null) = ThorParametersHelper.getThorApplicationParameters(
        MilkingParametersFragment.DEFAULT_MILKING_PARAMS_SOFTWARE_PRODUCT_CODE, MilkingParametersFragment.DEFAULT_MILKING_PARAMS_SOFTWARE_VERSION, plate, true)!!

    /**
     * Each parameter holds a list of keys, so this finds the first whose list contains the key. It
     * throws NoSuchElementException when no parameter has it.
     */
    private fun List<Parameter>.with(key: String) = first { key in it.parameterKey }

    @Test
    fun rangeValueOutsideItsBoundsIsInvalidAndNotSent() {
        val items = MilingParametersHelper.getAllParameterItems(AccessLevel.DEVELOPER, AutomationPanel.AP_2150000138, false)
        val delay = items.with("THOR_PARAM_MILKING_TAKE_OFF_DELAY")
        delay.currentValue = 9.9
        // 9.9 is valid and 10.0 is not, so the take-off delay's upper bound lies between the two.
        assertTrue(delay.isCurrentValueValid())
        delay.currentValue = 10.0
        assertFalse(delay.isCurrentValueValid())

        // Outside the controller's bounds (a pin above 24) the value is not taken; the others still are.
        val pin = RangeParameter("pin", mutableListOf("THOR_PARAM_MILKING_POST_MILK_SANITIZER_PIN"), 0.0, 30.0, 0.0, currentValue = 30.0, parameterScaling = 1.0)
        val wrapper = wrapper()
        // The pin is skipped, while the delay is still written: 10.0 s scaled by 1000 gives 10000.
        listOf(pin, delay).updateWrapperToParameterValues(wrapper)
        assertFalse(wrapper.parameterContainsKey("THOR_PARAM_MILKING_POST_MILK_SANITIZER_PIN"))
        assertEquals(10000, wrapper.getParameter("THOR_PARAM_MILKING_TAKE_OFF_DELAY").value())
    }

    @Test
    fun valuesChosenOnTheScreenAreSentAsShown() {
        val items = MilingParametersHelper.getAllParameterItems(AccessLevel.DEVELOPER, AutomationPanel.AP_2150000138, false)
        val blood = items.with("THOR_PARAM_MILKING_BLOOD_ALARM_LEVEL")
        blood.currentValue = MaximumBloodLevel.v5000.getName()
        // The enum's name maps back to the number 5000 when the value is read for sending.
        assertEquals(5000, blood.getParameterValue())
        // Scaled products that land just under a whole number keep that number: 2.01 s and 4.1 min.
        val delay = items.with("THOR_PARAM_MILKING_TAKE_OFF_DELAY")
        delay.currentValue = 2.01
        assertEquals(2010, delay.getParameterValue())
        val maxTime = items.with("THOR_PARAM_MILKING_MAX_MILKING_TIME")
        maxTime.currentValue = 4.1
        // 4.1 min times 60000 ms gives 246000, where a truncated floating product would give
        // 245999.
        assertEquals(246000, maxTime.getParameterValue())
    }

    @Test
    fun checkboxEnablesItsDependentsAndDisabledOnesAreLeftOut() {
        // Without stored values, sweep starts unchecked and its delay disabled.
        assertFalse(MilingParametersHelper.getAllParameterItems(AccessLevel.DEVELOPER, AutomationPanel.AP_2150000138, false)
            .with("THOR_PARAM_MILKING_SWEEP_DELAY").isEnabled)
        val items = MilingParametersHelper.getAllParameterItems(AccessLevel.DEVELOPER, AutomationPanel.AP_2150000138, false,
            listOf(RealmPair("THOR_PARAM_MILKING_ENABLE_SWEEP", 1)))
        val sweep = items.with("THOR_PARAM_MILKING_ENABLE_SWEEP")
        assertTrue(items.with("THOR_PARAM_MILKING_SWEEP_DELAY").isEnabled)
        // Unchecking takes effect on the dependent at once, with no rebuild of the list.
        sweep.currentValue = false
        assertFalse(items.with("THOR_PARAM_MILKING_SWEEP_DELAY").isEnabled)

        // 2-level flow adjusted vacuum enables the boost parameters and takes the 3-level option away.
        items.with("&vaccLvL2").currentValue = true
        assertTrue(items.with("THOR_PARAM_MILKING_BOOST_PULSATION_RATE").isEnabled)
        assertFalse(items.with("&vaccLvL3").isEnabled)

        val wrapper = wrapper()
        // With true passed here, the disabled sweep delay is left out, while sweep itself is still
        // written as 0.
        items.updateWrapperToParameterValues(wrapper, true)
        assertEquals(0, wrapper.getParameter("THOR_PARAM_MILKING_ENABLE_SWEEP").value())
        assertFalse(wrapper.parameterContainsKey("THOR_PARAM_MILKING_SWEEP_DELAY"))
        // 60 is set nowhere in this test, so it comes from the item list itself.
        assertEquals(60, wrapper.getParameter("THOR_PARAM_MILKING_BOOST_PULSATION_RATE").value())
    }

    @Test
    fun fileGeneratedForAProfileHoldsItsValues() {
        val project = Project().apply {
            automationPlateProductCode = "2150000138"
            // Only three values are stored. Everything else in the file comes from the item list.
            milkingParameters = RealmList(RealmPair("THOR_PARAM_MILKING_MAIN_PULSATION_RATE", 50),
                RealmPair("THOR_PARAM_MILKING_MAIN_PULSATION_RATIO", 70), RealmPair("THOR_PARAM_MILKING_TAKE_OFF_DELAY", 4500))
        }
        val wrapper = wrapper(project.automationPlateProductCode)
        MilingParametersHelper.getAllParameterItems(AccessLevel.DEVELOPER, project.automationPlate, false, project.milkingParameters)
            .updateWrapperToParameterValues(wrapper)
        // The file gets a fresh random UUID.
        val file = ParameterFileGenerator().generateParameterFile(UUID.randomUUID(), "79", "89429450", 3, 72, wrapper)
        // Each parsed parameter is reduced to its plain value, keyed by parameter name.
        val sent = Parser.parse(file, "2.5.A.004", JsonHelper.getJsonParametersStream()).parameters.mapValues { it.value.value() }
        // Without a Duovac regulator block, pre-milking pulsation follows the main rate and ratio.
        assertEquals(mapOf("RATE" to 50, "RATIO" to 70),
            listOf("RATE", "RATIO").associateWith { sent["THOR_PARAM_MILKING_PRE_PULSATION_$it"] })
        assertEquals(70, sent["THOR_PARAM_MILKING_MAIN_PULSATION_RATIO"])
        assertEquals(4500, sent["THOR_PARAM_MILKING_TAKE_OFF_DELAY"])

        // A profile with no stored values still sends its cluster initial position.
        Project().apply { clusterInitialPosition = 2 }.updateMilkingParametersToProjectParams(wrapper)
        assertEquals(2, wrapper.getParameter("THOR_PARAM_CLUSTER_INITIAL_POS").value())
    }
}
