/*
 * Checks that automatic high vacuum is requested only together with duovac, then writes the
 * auto-mode flag as 1 or 0 to a fixed application parameter. Both user names are hard-coded. Only
 * "autoHighVacuum" is reported as converted, although "duovac" is read as well.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

/**
 * Converts the auto high vacuum setting to high vacuum mode.
 */
public class HighVacuumConverter implements IParameterConverter {

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {

    final UserParameter<Boolean> autoHighVacuumParameter = parameters
        .<Boolean>getParameter("autoHighVacuum");
    final UserParameter<Boolean> duovacParameter = parameters.<Boolean>getParameter("duovac");
    // Only auto true with duovac false throws; every other combination passes. For example, auto
    // false with duovac false writes 0.
    if (autoHighVacuumParameter.getValue() && !duovacParameter.getValue()) {
      throw new ThorParameterException("Auto high vacuum can only be enabled in duovac mode");
    }
    appParameters
          .setParameter("THOR_PARAM_MILKING_ENABLE_FORCED_VACUUM_AUTO_MODE",
              autoHighVacuumParameter.getValue() ? 1 : 0);
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList("autoHighVacuum");
  }
}
