/*
 * Reads one named boolean from the user parameter set and writes it as an integer flag into the
 * application parameter set under a second name. Both names are fixed when the converter is built,
 * and only the user name is reported as converted.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

/**
 * Converts any boolean user parameter into an application parameter with 1 as true and 0 as
 * false.
 */
public class BooleanConverter implements IParameterConverter {

  /**
   * Name looked up in the user parameter set on each convert call.
   */
  private final String userParameter;
  /**
   * Name the resulting 1 or 0 is stored under.
   */
  private final String appParameter;

  public BooleanConverter(String userParameter, String appParameter) {
    this.userParameter = userParameter;
    this.appParameter = appParameter;
  }

  @Override
  public void convert(UserParameters parameters, ThorApplicationParameters appParameters)
      throws ThorParameterException {
    UserParameter<Boolean> value = parameters.<Boolean>getParameter(userParameter);
    // The Boolean is unboxed for the conditional, so a null value throws NullPointerException
    // instead of giving 0.
    appParameters.setParameter(appParameter, value.getValue() ? 1 : 0);
  }

  @Override
  public List<String> parametersConverted() {
    // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries.
    return Arrays.asList(userParameter);
  }
}
