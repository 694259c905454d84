/*
 * Maps the text value of "initialClusterPos" to a numeric code from the nested enum and writes it
 * to a fixed application parameter. Any string other than the three accepted ones raises
 * ThorParameterException, and nothing is written in that case.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

/**
 * Converts an initial cluster position (one of Low,High,None) into an application parameter with a
 * numerical value.
 */
public class InitialClusterPosConverter implements IParameterConverter {

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {
    final UserParameter<String> initialClusterPos = parameters
        .<String>getParameter("initialClusterPos");

    int clusterPos;
    // Matching is exact and case-sensitive, so "low" falls through to the default and throws.
    switch (initialClusterPos.getValue()) {
      case "Low":
        clusterPos = InitialClusterOperation.CLUSTER_LOW.value();
        break;
      case "None":
        // "None" means the position is left unchanged and writes code 2.
        clusterPos = InitialClusterOperation.CLUSTER_NO_CHANGE.value();
        break;
      case "High":
        clusterPos = InitialClusterOperation.CLUSTER_HIGH.value();
        break;
      default:
        throw new ThorParameterException(
            "Unsupported value  " + initialClusterPos.getValue());
    }
    // Reached only after one of the three cases has assigned clusterPos.
    appParameters.setParameter("THOR_PARAM_CLUSTER_INITIAL_POS", clusterPos);
  }

  @Override
  public List<String> parametersConverted() {
    return Arrays.asList("initialClusterPos");
  }

  public enum InitialClusterOperation {

    /**
     * The codes do not follow the switch order: High is 0, Low is 1 and no change is 2, so "Low"
     * writes 1.
     */
    CLUSTER_HIGH(0),
    CLUSTER_LOW(1),
    CLUSTER_NO_CHANGE(2);

    private final int functionType;

    InitialClusterOperation(final int pfunctionType) {
      this.functionType = pfunctionType;
    }

    public int value() {
      return this.functionType;
    }
  }
}
