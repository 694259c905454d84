/*
 * Translates a button-module function name into a numeric code from the nested enum and writes it
 * to one application parameter. The "useButtonModuleButtons" flag gates the lookup: when it is
 * false, the code stays NO_BTN_FUNCTION and the function name is never read. When the resulting
 * code is PLACE_EMPTY_BTN_FUNCTION, two further milking parameters are set to 0 after the main
 * write.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

/**
 * Converts the button module function into MMI parameters
 */
public class ButtonFunctionConverter implements IParameterConverter {

  /**
   * User parameter holding the function name; it is read only when button-module buttons are
   * enabled.
   */
  private final String userParameter;
  private final String appParameter;

  public ButtonFunctionConverter(final String userParameter, final String appParameter) {
    this.userParameter = userParameter;
    this.appParameter = appParameter;
  }

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {
    // The gating flag's name is hard-coded and is not listed by parametersConverted, which reports
    // only the function parameter.
    final Boolean useButtonModuleButtons = parameters
        .<Boolean>getParameter("useButtonModuleButtons").getValue();
    // Default code 0, kept when button-module buttons are off.
    int buttonFunction = DDMbuttonFunctionType.NO_BTN_FUNCTION.value();

    if (useButtonModuleButtons) {
      final String buttonModuleFunction = parameters.<String>getParameter(this.userParameter)
          .getValue();
      // A String switch matches exactly and case-sensitively, and a null value throws
      // NullPointerException.
      switch (buttonModuleFunction) {
        case "NoFunction":
          buttonFunction = DDMbuttonFunctionType.NO_BTN_FUNCTION.value();
          break;
        case "MilkingStartStop":
          buttonFunction = DDMbuttonFunctionType.MILKING_START_STOP_BTN_FUNCTION.value();
          break;
        case "AnimalIdentification":
          // "AnimalIdentification" maps to code 4, which triggers the extra settings after the
          // main write.
          buttonFunction = DDMbuttonFunctionType.PLACE_EMPTY_BTN_FUNCTION.value();
          break;
        case "RotarySecondLap":
          buttonFunction = DDMbuttonFunctionType.ROTARY_SECOND_LAP_BTN_FUNCTION.value();
          break;
        case "SortOnce":
          buttonFunction = DDMbuttonFunctionType.SORT_ONCE_BTN_FUNCTION.value();
          break;
        case "ForceHighVacuum":
          buttonFunction = DDMbuttonFunctionType.FORCED_VAC_BTN_FUNCTION.value();
          break;
        default:
          // An unrecognised name aborts conversion before anything is written to appParameters.
          throw new ThorParameterException("Unknown requested function " + buttonModuleFunction);
      }
    }
    appParameters.setParameter(this.appParameter, buttonFunction);

    // the ButtonModule function Animal identification (AnimalIdentification) requires a specific configuration
    if (buttonFunction == DDMbuttonFunctionType.PLACE_EMPTY_BTN_FUNCTION.value()) {
      final var notEnabled = 0;
      appParameters.setParameter("THOR_PARAM_MILKING_ENABLE_EMPTY_BAIL_FUNCTION", notEnabled);
      appParameters.setParameter("THOR_PARAM_MILKING_ENABLE_ID_CONFIRMATION", notEnabled);
    }
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList(this.userParameter);
  }

  /**
   * Same definition of the used button function type
   */
  public enum DDMbuttonFunctionType {

    /**
     * value() returns these explicit integers, which are the codes written to the application
     * parameter.
     */
    NO_BTN_FUNCTION(0),
    MILKING_START_STOP_BTN_FUNCTION(1),
    SORT_ONCE_BTN_FUNCTION(2),
    ROTARY_SECOND_LAP_BTN_FUNCTION(3),
    PLACE_EMPTY_BTN_FUNCTION(4),
    FORCED_VAC_BTN_FUNCTION(5);

    private final int functionType;

    DDMbuttonFunctionType(final int pfunctionType) {
      this.functionType = pfunctionType;
    }

    public int value() {
      return this.functionType;
    }
  }
}
