/*
 * Copies one boolean user parameter to several application parameters, writing the same 1 or 0 to
 * every name given at construction. Only the single user name is reported as converted, however
 * many targets there are.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BooleanToMultipleAppBooleansConverter implements IParameterConverter {

  private final String userParameter;
  /**
   * Duplicate names passed to the constructor collapse into one entry, and a HashSet gives no
   * fixed order for the writes.
   */
  private final HashSet<String> appParameters;

  public BooleanToMultipleAppBooleansConverter(final String userParameter,
      final String... appParameterNames) {
    this.userParameter = userParameter;
    this.appParameters = new HashSet<>(Arrays.asList(appParameterNames));
  }

  @Override
  public void convert(final UserParameters pParameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {
    final var value = pParameters.<Boolean>getParameter(this.userParameter);

    // The flag is computed once, before the loop, so every target receives the same value. If no
    // application names were passed, nothing is written.
    final Integer nameParameterValue = (value.getValue()? 1:0);
    for (String parameterName : this.appParameters) {
      appParameters.setParameter(parameterName,nameParameterValue);
    }
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList(this.userParameter);
  }
}
