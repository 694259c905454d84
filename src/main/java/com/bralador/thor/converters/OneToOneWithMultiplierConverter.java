/*
 * Scales one numeric user parameter by a fixed factor and writes the rounded integer to one
 * application parameter. Subclasses such as the kilogram and minute converters only supply the
 * factor through the constructor.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

public class OneToOneWithMultiplierConverter implements IParameterConverter {

  private final String userParameter;
  private final String appParameter;
  /**
   * A double, so factors written as floating-point expressions such as 60 * 1e3 are accepted
   * without losing precision.
   */
  private final double multiplier;

  public OneToOneWithMultiplierConverter(
      final String userParameter, final String appParameter, final double multiplier) {
    this.userParameter = userParameter;
    this.appParameter = appParameter;
    this.multiplier = multiplier;
  }

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {
    // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2. It returns a long, so a
    // product beyond the int range is not clamped but loses its high bits in the (int) cast.
    final var value = parameters.<Double>getParameter(this.userParameter).getValue();
    // Rounding happens after the multiply, so 1.5 * 1000 gives 1500 and 0.29 * 100 gives 29.
    appParameters.setParameter(this.appParameter, (int) Math.round(value * this.multiplier));
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList(this.userParameter);
  }
}
