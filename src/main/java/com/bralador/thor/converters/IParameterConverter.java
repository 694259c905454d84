package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.List;

/**
 * Interface for user parameter converters. Converters should provide conversions from user
 * parameters to application parameters. This may include unit conversions as well as making implicit
 * logic explicit by restructuring the parameters in the application parameter set. Converters may
 * of course also change the value of user parameters in order to introduce some consistency between
 * them.
 */
public interface IParameterConverter {

  /**
   * Reads named values from parameters and writes the results into appParameters. An invalid value
   * or combination is reported by throwing ThorParameterException.
   */
  void convert(UserParameters parameters, ThorApplicationParameters appParameters)
      throws ThorParameterException;

  /**
   * Used to determine which parameters this converter depends upon.
   *
   * @return A list of the dependency parameters.
   */
  List<String> parametersConverted();
}
