/*
 * Chooses one of three milking modes from the duovac and flow-control flags. It writes the mode
 * code plus pre, main and post vacuum levels for both milk and pulsation. Flow control (level 2 or
 * 3) takes priority over duovac, and duovac takes priority over the plain monovac fallback. Only
 * the flow-controlled branch reads the pulsation and flow user parameters and writes the boost
 * settings; the other branches leave those untouched. All vacuum levels are constants in this
 * method, not user input.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

/**
 * Converts various user parameters into milking mode and all the associated parameters.
 */
public class MilkingModeConverter implements IParameterConverter {

  @Override
  public void convert(final UserParameters parameters, final ThorApplicationParameters appParameters)
      throws ThorParameterException {
    final var duovacParameter = parameters.<Boolean>getParameter("duovac");
    final var useLevel2Parameter = parameters.<Boolean>getParameter("useFlowControlVacuumLevel2");
    final var useLevel3Parameter = parameters.<Boolean>getParameter("useFlowControlVacuumLevel3");

    final var useLevel2 = useLevel2Parameter.getValue();
    final var useLevel3 = useLevel3Parameter.getValue();
    final var duovac = duovacParameter.getValue();

    // Two fixed vacuum levels. The lower one fills the phases around main milking in the
    // flow-controlled and duovac branches; the higher one is the base level used by duovac main
    // milking, by boost, and by every phase in monovac.
    final var excercierVacuum = 330;
    final var baseVacuum = 520;

    // flow controlled vacuum (vac level 2 or 3)
    if (useLevel2 || useLevel3) {
      // Flow control is written as mode BOOST, code 4.
      appParameters.setParameter("THOR_PARAM_MILKING_MODE", MilkingModeType.MILKING_MODE_BOOST.value());
      appParameters.setParameter("THOR_PARAM_MILKING_PRE_MILK_VACUUM", excercierVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_VACUUM", excercierVacuum);
      // If both level flags are true, level 2 wins here because it is tested first.
      if (useLevel2) {
        appParameters.setParameter("THOR_PARAM_MILKING_MAIN_MILK_VACUUM", excercierVacuum);
        appParameters.setParameter("THOR_PARAM_MILKING_MAIN_PULSATION_VACUUM", excercierVacuum);
      } else {
        // Level 3 alone uses 440 for main milking, between the two fixed levels.
        appParameters.setParameter("THOR_PARAM_MILKING_MAIN_MILK_VACUUM", 440);
        appParameters.setParameter("THOR_PARAM_MILKING_MAIN_PULSATION_VACUUM", 440);
      }
      appParameters.setParameter("THOR_PARAM_MILKING_POST_MILK_VACUUM", excercierVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_VACUUM", excercierVacuum);

      // The boost phase always runs at the base level of 520.
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_MILK_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_PULSATION_VACUUM", baseVacuum);
      // intValue truncates toward zero, so a rate of 60.9 writes 60. This differs from the
      // rounding in OneToOneWithMultiplierConverter.
      final var level3pulsationRate = parameters.<Double>getParameter("pulsationRateWithFlowControlVacuum").getValue().intValue();
      final var level3pulsationRatio = parameters.<Double>getParameter("pulsationRatioWithFlowControlVacuum").getValue().intValue();
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_PULSATION_RATE", level3pulsationRate);
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_PULSATION_RATIO", level3pulsationRatio);
      // Flows are scaled by 1000 and truncated, so 0.5 gives 500.
      final var level3entryFlow = (int) (parameters.<Double>getParameter("flowControlledVacuumEntryFlow").getValue() * 1000.0);
      final var level3exitFlow = (int) (parameters.<Double>getParameter("flowControlledVacuumExitFlow").getValue() * 1000.0);
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_VAC_ENTRY_FLOW", level3entryFlow);
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_VAC_EXIT_FLOW", level3exitFlow);
      // The time is scaled by 1000 before truncation, so 2.7 gives 2700 ms.
      final var level3minVacTime_ms = (int) (parameters.<Double>getParameter("flowControlledVacuumMinimumTime").getValue() * 1000.0);
      final var level3maxVacTime_ms = (int) (parameters.<Double>getParameter("flowControlledVacuumMaximumTime").getValue() * 1000.0);
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_VAC_MIN_TIME_MS", level3minVacTime_ms);
      appParameters.setParameter("THOR_PARAM_MILKING_BOOST_VAC_MAX_TIME_MS", level3maxVacTime_ms);
    } else if (duovac) {
      appParameters.setParameter("THOR_PARAM_MILKING_MODE", MilkingModeType.MILKING_MODE_DUOVAC.value());
      appParameters.setParameter("THOR_PARAM_MILKING_PRE_MILK_VACUUM", excercierVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_VACUUM", excercierVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_MAIN_MILK_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_MAIN_PULSATION_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_POST_MILK_VACUUM", excercierVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_VACUUM", excercierVacuum);
    } else {
      appParameters.setParameter("THOR_PARAM_MILKING_MODE", MilkingModeType.MILKING_MODE_MONOVAC.value());
      appParameters.setParameter("THOR_PARAM_MILKING_PRE_MILK_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_MAIN_MILK_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_MAIN_PULSATION_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_POST_MILK_VACUUM", baseVacuum);
      appParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_VACUUM", baseVacuum);
    }
  }

  @Override
  public List<String> parametersConverted() {
    // Lists every user parameter convert may read, including the six read only in the
    // flow-controlled branch.
    return Arrays.asList("useFlowControlVacuumLevel2",
                  "useFlowControlVacuumLevel3",
                  "duovac",
                  "pulsationRateWithFlowControlVacuum",
                  "pulsationRatioWithFlowControlVacuum",
                  "flowControlledVacuumEntryFlow",
                  "flowControlledVacuumExitFlow",
                  "flowControlledVacuumMinimumTime",
                  "flowControlledVacuumMaximumTime");
  }

  public enum RegulatorBlockType {
    REGULATOR_BLOCK_TYPE_MONOVAC(1),
    REGULATOR_BLOCK_TYPE_DUOVAC(2),
    REGULATOR_BLOCK_TYPE_REMOTE(3),
    REGULATOR_BLOCK_TYPE_VAC_REGULATION(4);

    private final int regulatorBlock;

    RegulatorBlockType(final int manualStartMode) {
      this.regulatorBlock = manualStartMode;
    }

    public int value() {

      return this.regulatorBlock;
    }
  }

  /**
   * Mode codes start at 1; convert writes 1, 2 or 4 depending on the branch taken.
   */
  public enum MilkingModeType {
    MILKING_MODE_MONOVAC(1),
    MILKING_MODE_DUOVAC(2),
    MILKING_MODE_VAC_REGULATION_FLOW_CONTROLLED(3),
    MILKING_MODE_BOOST(4);

    private final int milkingMode;

    MilkingModeType(final int manualStartMode) {
      this.milkingMode = manualStartMode;
    }

    public int value() {

      return this.milkingMode;
    }
  }
}
