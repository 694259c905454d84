/*
 * Copies one numeric user parameter to one application parameter under a different name,
 * converting the Double to int without any scaling.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

public class OneToOneConverter implements IParameterConverter {

  private final String userParameter;
  private final String appParameter;

  public OneToOneConverter(final String userParameter, final String appParameter) {
    this.userParameter = userParameter;
    this.appParameter = appParameter;
  }

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {
    final UserParameter<Double> userParam = parameters.<Double>getParameter(this.userParameter);
    // intValue truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Values outside the int
    // range saturate at Integer.MIN_VALUE or Integer.MAX_VALUE.
    appParameters.setParameter(this.appParameter, userParam.getValue().intValue());
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList(this.userParameter);
  }
}
