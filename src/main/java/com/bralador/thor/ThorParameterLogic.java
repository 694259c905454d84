/*
 * Turns user parameters into Thor parameter values, writes the binary parameter file, and
 * separately builds preset automation plates. convertParameters gets converters from
 * ConversionFunctions by product code and parameter version, then applies each one whose inputs
 * are all present. generateThorParameterFile passes the result to ParameterFileGenerator.
 * getAutomationPlate maps a plate number to a meter type and two flags, and makeParams builds an
 * empty parameter set from the given definition stream and sets pins and types in it.
 */
package com.bralador.thor;

import com.bralador.thor.converters.IParameterConverter;
import com.bralador.thor.parameterFile.ParameterFileGenerator;
import com.bralador.thor.parsers.ThorParameterException;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.UUID;

public class ThorParameterLogic {

    public void convertParameters(ThorApplicationParameters thorParameters, UserParameters userParameters) throws ThorParameterException {
        List<IParameterConverter> converters =
                ConversionFunctions.getConverters(thorParameters.getProductCode(), thorParameters.getParamVersion());

        // Converters run in list order, so if two write the same Thor parameter, the later one
        // wins.
        for (IParameterConverter converter : converters) {
            // A converter that lacks even one input is skipped entirely, and its targets keep
            // their earlier values, which are the defaults after buildAllDefault.
            if (userParameters.getParameters().keySet().containsAll(converter.parametersConverted())) {
                converter.convert(userParameters, thorParameters);
            }
        }
    }

    public ByteBuffer generateThorParameterFile(ThorApplicationParameters params, String toolProdCode) {
        ParameterFileGenerator fileGenerator = new ParameterFileGenerator();
        // A new random UUID is passed on each call, so two calls with the same params never share
        // one.
        return fileGenerator.generateParameterFile(
                UUID.randomUUID(), toolProdCode, params.getProductCode(),
                params.getCompabilityVersion(), params.getParamVersion(), params);
    }

    private static final int MONOVAC = 1;
    private static final int MM27BC2 = 2;
    private static final int MM15 = 3;
    private static final int FI7 = 4;
    private static final int HFCD = 1;
    private static final int REMOTE = 3;
    private static final int VAC_REGULATION = 4;
    private static final int DUOVAC = 2;

    /**
     * Returns the internal array itself, so a caller that writes into it changes the list for
     * every other caller.
     */
    public static final String[] getAutoPlateNrs(){
        return autoPlateNrs;
    }

    /**
     * Each number here has a matching case in getAutomationPlate. When adding a plate, update
     * both.
     */
    private final static String[] autoPlateNrs = {
        "2150000138",
        "2150002117",
        "2150002118",
        "2150002119",
        "2150002122",
        "2150002124",
        "2150002125",
        "2150002126",
        "2150002127",
        "2150002128",
        "2150002129",
        "2150002130",
        "2150002131",
        "2150002132",
        "2150002133",
        "2150002134",
        "2150002135",
        "2150002136",
        "2150002137",
        "2150002138"
    };

    /**
     * Sets the pin numbers that every plate shares. setParameter only logs a key the definition
     * lacks, so a product without one of these pins just skips it.
     */
    private static void addCommonParams(ThorApplicationParameters ap) throws ThorParameterException {
        ap.setParameter("THOR_PARAM_VACUUM_HIGH_OUTPUT_PIN", 3);
        ap.setParameter("THOR_PARAM_VACUUM_LOW_OUTPUT_PIN", 6);
        ap.setParameter("THOR_PARAM_PULSATOR_OUTPUT_PIN_0", 22);
        ap.setParameter("THOR_PARAM_PULSATOR_OUTPUT_PIN_1", 23);
        ap.setParameter("THOR_PARAM_ACR_OUTPUT_PIN_0", 2);
    }

    private static ThorApplicationParameters makeParams(
            String productCode, String swVersion, InputStream jsonParamStream,
            int meterType, boolean regBlock,
            boolean retBar
    ) throws ThorParameterException {
        // Uses buildEmpty rather than buildAllDefault, so parameters holds only what is set below
        // and in addCommonParams.
        ThorApplicationParameters ap = ThorApplicationParameters.buildEmpty(productCode, swVersion, jsonParamStream);
        addCommonParams(ap);
        ap.setParameter("THOR_PARAM_MILK_METER_TYPE", meterType);
        // regBlock selects DUOVAC (2) and otherwise MONOVAC (1), so the block type is always set.
        if(regBlock){
            ap.setParameter("THOR_PARAM_REGULATOR_BLOCK_TYPE", DUOVAC);
        } else {
            ap.setParameter("THOR_PARAM_REGULATOR_BLOCK_TYPE", MONOVAC);
        }
        // The retention bar keys are set only when retBar is true. Otherwise they stay out of
        // parameters, and getParameter returns their defaults.
        if(retBar){
            ap.setParameter("THOR_PARAM_RETENTION_BAR_PIN", 18);
            ap.setParameter("THOR_PARAM_RETENTION_BAR_HIGH_PIN_STATE", 1);
        }
        return ap;
    }

    private static AutomationPlate makeAutoPlate(String plateId, String productCode, String swVersion, InputStream jsonParamStream, int milkMeterType, boolean regBlock, boolean retBar) throws ThorParameterException{
        return new AutomationPlate(
            plateId,
            makeParams(productCode, swVersion, jsonParamStream, milkMeterType, regBlock, retBar),
            regBlock,
            retBar
        );
    }

    /**
     * Plates come in pairs with identical settings. The first eight use MM27BC2 as meter type, the
     * next eight FI7 and the last four MONOVAC, and regBlock and retBar cycle within each group.
     * For example, "2150002125" gives meter type 2, regulator block type 2, and retention bar pin
     * 18 with high state 1. Each call reads jsonParamStream without closing it.
     */
    public static AutomationPlate getAutomationPlate(String plateNumber, String productCode, String swVersion, InputStream jsonParamStream) throws ThorParameterException {
        switch(plateNumber){
            case "2150000138": return makeAutoPlate("2150000138", productCode, swVersion, jsonParamStream, MM27BC2, false, false);
            case "2150002117": return makeAutoPlate("2150002117", productCode, swVersion, jsonParamStream, MM27BC2, false, false);
            case "2150002118": return makeAutoPlate("2150002118", productCode, swVersion, jsonParamStream, MM27BC2, false, true);
            case "2150002119": return makeAutoPlate("2150002119", productCode, swVersion, jsonParamStream, MM27BC2, false, true);
            case "2150002122": return makeAutoPlate("2150002122", productCode, swVersion, jsonParamStream, MM27BC2, true, false);
            case "2150002124": return makeAutoPlate("2150002124", productCode, swVersion, jsonParamStream, MM27BC2, true, false);
            case "2150002125": return makeAutoPlate("2150002125", productCode, swVersion, jsonParamStream, MM27BC2, true, true);
            case "2150002126": return makeAutoPlate("2150002126", productCode, swVersion, jsonParamStream, MM27BC2, true, true);

            case "2150002127": return makeAutoPlate("2150002127", productCode, swVersion, jsonParamStream, FI7, false, false);
            case "2150002128": return makeAutoPlate("2150002128", productCode, swVersion, jsonParamStream, FI7, false, false);
            case "2150002129": return makeAutoPlate("2150002129", productCode, swVersion, jsonParamStream, FI7, false, true);
            case "2150002130": return makeAutoPlate("2150002130", productCode, swVersion, jsonParamStream, FI7, false, true);
            case "2150002131": return makeAutoPlate("2150002131", productCode, swVersion, jsonParamStream, FI7, true, false);
            case "2150002132": return makeAutoPlate("2150002132", productCode, swVersion, jsonParamStream, FI7, true, false);
            case "2150002133": return makeAutoPlate("2150002133", productCode, swVersion, jsonParamStream, FI7, true, true);
            case "2150002134": return makeAutoPlate("2150002134", productCode, swVersion, jsonParamStream, FI7, true, true);

            case "2150002135": return makeAutoPlate("2150002135", productCode, swVersion, jsonParamStream, MONOVAC, false, false);
            case "2150002136": return makeAutoPlate("2150002136", productCode, swVersion, jsonParamStream, MONOVAC, false, false);
            case "2150002137": return makeAutoPlate("2150002137", productCode, swVersion, jsonParamStream, MONOVAC, false, true);
            case "2150002138": return makeAutoPlate("2150002138", productCode, swVersion, jsonParamStream, MONOVAC, false, true);

            // An unknown number throws NoSuchElementException, not ThorParameterException.
            default: throw new NoSuchElementException("No such automation plate: " + plateNumber);
        }
    }
}
