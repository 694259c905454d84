/*
 * Writes the negation of one boolean user parameter as an integer flag under an application name.
 * A true user value becomes 0 and false becomes 1, the opposite mapping to BooleanConverter.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

public class BooleanReverseConverter implements IParameterConverter {

  private final String userParameter;
  private final String appParameter;

  public BooleanReverseConverter(final String userParameter, final String appParameter) {
    this.userParameter = userParameter;
    this.appParameter = appParameter;
  }

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {

    final var value = parameters.<Boolean>getParameter(this.userParameter);
    // Example: with a user value of true, !true is false, so 0 is written.
    appParameters.setParameter(this.appParameter, !value.getValue() ? 1 : 0);
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList(this.userParameter);
  }
}
