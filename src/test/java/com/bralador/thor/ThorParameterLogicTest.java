/*
 * Feeds user-side milking settings, given as JSON, through ThorParameterLogic.convertParameters
 * into an empty application parameter set, and checks the resulting integer values by parameter
 * key. Each test fills only the groups it needs. Two tests expect ThorParameterException for
 * settings the conversion refuses.
 */
package com.bralador.thor;

import static org.junit.Assert.assertEquals;

import com.bralador.thor.parsers.ThorParameterException;

import org.junit.Test;

public class ThorParameterLogicTest {

    /**
     * The three %s slots take the bodies of the alfadast, MPC configuration and milking groups in
     * that order; an empty string yields an empty object, and highMilkFlowData is always empty.
     */
    private static final String GROUPS =
            "{\"ParlorMilkingParameters\":{\"alfadastParam\":{%s},\"mpcConfigurationParam\":{%s},"
            + "\"milkingParam\":{%s},\"highMilkFlowData\":{}}}";
    /**
     * Starts with a comma, so it can only be appended after at least one other field in the
     * milking body; on its own it would produce invalid JSON.
     */
    private static final String FLOW_CONTROL = ",\"pulsationRateWithFlowControlVacuum\":55,"
            + "\"pulsationRatioWithFlowControlVacuum\":60,\"flowControlledVacuumEntryFlow\":2.5,"
            + "\"flowControlledVacuumExitFlow\":2.0,\"flowControlledVacuumMinimumTime\":30,"
            + "\"flowControlledVacuumMaximumTime\":90";

    /**
     * Each call starts from a fresh empty set for one product code and version, so no value
     * carries over between tests.
     */
    private static ThorApplicationParameters convert(String alfadast, String mpc, String milking)
            throws ThorParameterException {
        ThorApplicationParameters app = ThorApplicationParameters.buildEmpty("89429450", "1.0.B.001");
        UserParameters user = UserParameters.fromJsonString(String.format(GROUPS, alfadast, mpc, milking));
        new ThorParameterLogic().convertParameters(app, user);
        return app;
    }

    /**
     * Any ThorParameterException from getParameter propagates and fails the calling test.
     */
    private static int value(ThorApplicationParameters app, String key) throws ThorParameterException {
        return app.getParameter(key).value();
    }

    @Test
    public void userParametersBecomeApplicationParameters() throws Exception {
        ThorApplicationParameters app = convert(
                "\"takeOffDelay\":3.2,\"takeoffLimit\":0.4,\"takeoffDelayOperation\":\"LinerOpen\"",
                "\"initialClusterPos\":\"Low\",\"useButtonModuleButtons\":true,"
                        + "\"topLeftButtonFunction\":\"AnimalIdentification\"",
                "\"milkSweep\":true,\"duovac\":true,\"autoHighVacuum\":true,"
                        + "\"useFlowControlVacuumLevel2\":false,\"useFlowControlVacuumLevel3\":false,"
                        + "\"pulsationRateHigh\":60,\"pulsationRatioHigh\":65,\"pulsationRateLow\":50,\"pulsationRatioLow\":30"
                        + FLOW_CONTROL);

        // Decimal inputs come out scaled by 1000: 3.2 becomes 3200 and 0.4 becomes 400.
        assertEquals(3200, value(app, "THOR_PARAM_MILKING_TAKE_OFF_DELAY"));
        assertEquals(400, value(app, "THOR_PARAM_MILKING_FLOW_TAKE_OFF_LIMIT"));
        // Enumerated strings map to small integers: LinerOpen to 2, Low to 1, AnimalIdentification
        // to 4.
        assertEquals(2, value(app, "THOR_PARAM_MILKING_TAKE_OFF_PULSATOR_MODE"));
        assertEquals(1, value(app, "THOR_PARAM_CLUSTER_INITIAL_POS"));
        assertEquals(4, value(app, "THOR_PARAM_UPPER_LEFT_BTN_FUNCTION"));
        assertEquals(1, value(app, "THOR_PARAM_MILKING_ENABLE_SWEEP"));
        assertEquals(1, value(app, "THOR_PARAM_MILKING_ENABLE_FORCED_VACUUM_AUTO_MODE"));
        assertEquals(2, value(app, "THOR_PARAM_MILKING_MODE"));
        assertEquals(330, value(app, "THOR_PARAM_MILKING_PRE_MILK_VACUUM"));
        assertEquals(520, value(app, "THOR_PARAM_MILKING_MAIN_MILK_VACUUM"));
        // The low pair feeds the pre-milk pulsation rate (50) and the high pair the main ratio
        // (65).
        assertEquals(50, value(app, "THOR_PARAM_MILKING_PRE_PULSATION_RATE"));
        assertEquals(65, value(app, "THOR_PARAM_MILKING_MAIN_PULSATION_RATIO"));
    }

    @Test
    public void flowControlledLevel3UsesBoostMode() throws Exception {
        // With duovac off and only level 3 flow control on, the mode is 4 rather than the 2 seen
        // with duovac on in the first test.
        ThorApplicationParameters app = convert("", "",
                "\"duovac\":false,\"useFlowControlVacuumLevel2\":false,\"useFlowControlVacuumLevel3\":true" + FLOW_CONTROL);

        assertEquals(4, value(app, "THOR_PARAM_MILKING_MODE"));
        assertEquals(440, value(app, "THOR_PARAM_MILKING_MAIN_MILK_VACUUM"));
        assertEquals(330, value(app, "THOR_PARAM_MILKING_POST_MILK_VACUUM"));
        assertEquals(55, value(app, "THOR_PARAM_MILKING_BOOST_PULSATION_RATE"));
        // Flow control figures are scaled the same way: 2.5 becomes 2500, and the maximum time of
        // 90 becomes 90000 in the _MS key.
        assertEquals(2500, value(app, "THOR_PARAM_MILKING_BOOST_VAC_ENTRY_FLOW"));
        assertEquals(90000, value(app, "THOR_PARAM_MILKING_BOOST_VAC_MAX_TIME_MS"));
    }

    @Test(expected = ThorParameterException.class)
    public void autoHighVacuumWithoutDuovacIsRefused() throws Exception {
        // autoHighVacuum is refused when duovac is false, whereas the first test accepts it with
        // duovac true.
        convert("", "", "\"autoHighVacuum\":true,\"duovac\":false");
    }

    @Test(expected = ThorParameterException.class)
    public void unknownTakeOffModeIsRefused() throws Exception {
        // A take-off operation string the conversion does not know raises ThorParameterException.
        convert("\"takeoffDelayOperation\":\"Sometimes\"", "", "");
    }
}
