package com.bralador.configapp.domain.models;

import com.bralador.javacomm.bt.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The automation plates a farm profile can use, one per plate number of
 * com.bralador.thor.ThorParameterLogic (code = the plate number stored as the project's
 * automationPlateProductCode). Each has the same milk meter type, regulator block and retention
 * bar as its plate there.
 */
public enum AutomationPanel {
    AP_2150000138("2150000138", MilkMeter.MM27BC2, false, false),
    AP_2150002117("2150002117", MilkMeter.MM27BC2, false, false),
    AP_2150002118("2150002118", MilkMeter.MM27BC2, false, true),
    AP_2150002119("2150002119", MilkMeter.MM27BC2, false, true),
    AP_2150002122("2150002122", MilkMeter.MM27BC2, true, false),
    AP_2150002124("2150002124", MilkMeter.MM27BC2, true, false),
    AP_2150002125("2150002125", MilkMeter.MM27BC2, true, true),
    AP_2150002126("2150002126", MilkMeter.MM27BC2, true, true),
    AP_2150002127("2150002127", MilkMeter.FI7, false, false),
    AP_2150002128("2150002128", MilkMeter.FI7, false, false),
    AP_2150002129("2150002129", MilkMeter.FI7, false, true),
    AP_2150002130("2150002130", MilkMeter.FI7, false, true),
    AP_2150002131("2150002131", MilkMeter.FI7, true, false),
    AP_2150002132("2150002132", MilkMeter.FI7, true, false),
    AP_2150002133("2150002133", MilkMeter.FI7, true, true),
    AP_2150002134("2150002134", MilkMeter.FI7, true, true),
    AP_2150002135("2150002135", MilkMeter.MONOVAC, false, false),
    AP_2150002136("2150002136", MilkMeter.MONOVAC, false, false),
    AP_2150002137("2150002137", MilkMeter.MONOVAC, false, true),
    AP_2150002138("2150002138", MilkMeter.MONOVAC, false, true);

    /** THOR_PARAM_MILK_METER_TYPE values. */
    private enum MilkMeter {
        MONOVAC(1), MM27BC2(2), FI7(4);

        final int value;

        MilkMeter(int value) {
            this.value = value;
        }
    }

    /** THOR_PARAM_REGULATOR_BLOCK_TYPE values. */
    private static final int REGULATOR_BLOCK_MONOVAC = 1;
    private static final int REGULATOR_BLOCK_DUOVAC = 2;

    private final String code;
    private final MilkMeter milkMeter;
    private final boolean hasRegulatorBlockTypeDuovac;
    private final boolean hasRetentionBar;

    AutomationPanel(String code, MilkMeter milkMeter, boolean hasRegulatorBlockTypeDuovac, boolean hasRetentionBar) {
        this.code = code;
        this.milkMeter = milkMeter;
        this.hasRegulatorBlockTypeDuovac = hasRegulatorBlockTypeDuovac;
        this.hasRetentionBar = hasRetentionBar;
    }

    public String getCode() {
        return code;
    }

    public boolean getHasRegulatorBlockTypeDuovac() {
        return hasRegulatorBlockTypeDuovac;
    }

    public String getDescription() {
        return milkMeter.name()
                + (hasRegulatorBlockTypeDuovac ? ", Duovac" : ", Monovac")
                + (hasRetentionBar ? ", retention bar" : "");
    }

    /**
     * The button functions this plate offers. Forced high vacuum is a Duovac function, so only
     * plates with a Duovac regulator block offer it.
     */
    public List<ButtonConfiguration> getButtonConfiguration() {
        List<ButtonConfiguration> result = new ArrayList<>();
        for (ButtonConfiguration configuration : ButtonConfiguration.values()) {
            if (configuration != ButtonConfiguration.ForcedHiVacuum || hasRegulatorBlockTypeDuovac) {
                result.add(configuration);
            }
        }
        return result;
    }

    /**
     * The plate-specific device parameters, as ThorParameterLogic sets them for the plate: the
     * milk meter and regulator block types, and the retention bar pins only when there is one.
     */
    public List<Parameter> getConfigurationParameterList() {
        List<Parameter> result = new ArrayList<>();
        result.add(new Parameter("THOR_PARAM_MILK_METER_TYPE", milkMeter.value));
        result.add(new Parameter("THOR_PARAM_REGULATOR_BLOCK_TYPE",
                hasRegulatorBlockTypeDuovac ? REGULATOR_BLOCK_DUOVAC : REGULATOR_BLOCK_MONOVAC));
        if (hasRetentionBar) {
            result.add(new Parameter("THOR_PARAM_RETENTION_BAR_PIN", 18));
            result.add(new Parameter("THOR_PARAM_RETENTION_BAR_HIGH_PIN_STATE", 1));
        }
        return result;
    }

    /**
     * The panel with this code; an unknown or missing code gives the first panel.
     */
    public static AutomationPanel getByString(String code) {
        for (AutomationPanel panel : values()) {
            if (panel.code.equals(code)) {
                return panel;
            }
        }
        return values()[0];
    }

    @Override
    public String toString() {
        return code + " (" + getDescription() + ")";
    }
}
