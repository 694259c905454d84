/*
 * Runs a manual end-to-end pass: it builds default Thor parameters for a fixed product code and
 * software version, loads user parameters from a chosen source, overrides one value, converts the
 * user values into Thor values and prints the generated parameter file as hex. The Thor parameters
 * must be built and converted before ThorParameterLogic generates the file, because generation
 * reads the converted values.
 */
package com.bralador.thor;

import com.bralador.thor.parsers.ThorParameterException;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.Random;

public class ParsingTest {

    /**
     * Sample user parameter JSON, read only by the JSON_STRING source. It has // notes after its
     * values, which standard JSON does not allow, so parsing it needs a reader that accepts
     * comments.
     */
    private static final String JSON_STRING =
            "{\n" +
            "\"ParlorMilkingParameters\":{\n" +
            "\"milkingParam\":{\n" +
            "\"autoTakeoff\":true,\t\t\t\t\t//bool\n" +
            "\"milkSweep\":true,\t\t\t\t\t//bool\n" +
            "\"autoHighVacuum\":true,\t\t\t\t//bool\n" +
            "\"pulsationDuringTakeoff\":true,\t\t//bool\n" +
            "\"regulatorBlock\":false,\t\t\t\t//bool\n" +
            "\"shutOffValve\":\"TimeOut\",\t\t\t//TimeOut|ContinueOpen\n" +
            "\"takeOffDelay\":3.2,\n" +
            "\"sweepDuration\":1.3,\n" +
            "\"maxPreMilkingTime\":100,\n" +
            "\"postMilkingTime\":15,\t\t\t\t//uint8\t-- Seconds (0-40 seconds)\n" +
            "\"forcedVacuumTime\":25,\t\t\t\t//uint8\t-- Seconds (0-40 seconds)\n" +
            "\"lowFlowLimit\":0.2,\t\t\t\t\t//float\t-- kg/min(0.1-0.5kg/min)\n" +
            "\"powerOffRecovery\":\"Continue\",\t\t//Continue|TakeOff\n" +
            "\"duovac\":true,\t\t\t\t\t\t//bool\n" +
            "\"takeOffType\":\"ACR5000\",\t\t\t//ACR5000|AlfaDast\n" +
            "\"mpcType\":\"ThorMpc\",\t\t\t\t//Mpc170|Mpc680|Mpc580|Special|ExtraSpecial|ThorMpc\n" +
            "\"lowYieldAlarmDisplay\":\"AllTheTime\",//AllTheTime|AfterConfirmedYield\n" +
            "\"startMilkBeforeVerifiedId\":true,\t//bool\n" +
            "\"pulsationRateHigh\":60,\t\t\t\t//uint8\t-- 50 | 60\n" +
            "\"pulsationRatioHigh\":70,\t\t\t//uint8\t-- 60=60/40 | 65=65/35 | 70=70/30\n" +
            "\"pulsationRateLow\":50,\t\t\t\t//uint8\t-- 50\n" +
            "\"pulsationRatioLow\":30\t\t\t\t//uint8\t-- 30=30/70\n" +
            "}}}";

    /**
     * A new random int is drawn on each run, so the tool product code can be negative, for example
     * "-1524".
     */
    private static String TOOL_PRODUCT_CODE = "" + new Random().nextInt();

    private static String PRODUCT_CODE = "89429450";
    private static String SW_VERSION = "1.0.B.001";

    public static void main(String[] args) throws ThorParameterException {
        ThorApplicationParameters appParams = ThorApplicationParameters.buildAllDefault(PRODUCT_CODE, SW_VERSION);

        UserParameters userParams = getUserParameters(UserParamSource.JSON_FILE);
        // This is set after loading, so it replaces any "sweepDelay" value read from the file.
        userParams.setParameter("sweepDelay", 5.0);

        ThorParameterLogic logic = new ThorParameterLogic();
        // Each converter runs only when all of its inputs are present in userParams, and this step
        // has to come before file generation.
        logic.convertParameters(appParams, userParams);

        ByteBuffer result = logic.generateThorParameterFile(appParams, TOOL_PRODUCT_CODE);
        // array() returns the whole backing array, whatever the buffer's position and limit are,
        // and it needs an array-backed buffer.
        System.out.println(toHexString(result.array()));
    }

    /**
     * EMPTY and any constant without its own case both give an empty parameter set.
     */
    private static UserParameters getUserParameters(UserParamSource source) throws ThorParameterException {
        UserParameters userParams;
        switch (source) {
            case JSON_FILE:
                // The path is resolved against the process working directory, not the classpath.
                userParams = UserParameters.fromJson("user_param.json");
                break;
            case JSON_STRING:
                userParams = UserParameters.fromJsonString(JSON_STRING);
                break;
            case JSON_READER:
                // Passes an empty document, which tests the reader path with no content.
                userParams = UserParameters.fromJsonReader(new JsonReader(new StringReader("")));
                break;
            case EMPTY:
            default:
                userParams = UserParameters.createEmpty();
                break;
        }
        return userParams;
    }

    private static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        // %02X prints a negative byte as its unsigned value, and each byte adds three characters
        // including the trailing space, so {0x0A, -1} gives "0A FF ".
        for(byte b : data)
            sb.append(String.format("%02X ", b));
        return sb.toString();
    }

    private enum UserParamSource {
        JSON_FILE, JSON_STRING, JSON_READER, EMPTY;
    }
}
