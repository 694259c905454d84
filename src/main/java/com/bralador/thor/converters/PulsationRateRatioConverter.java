/*
 * Copies the user's pulsation rate and ratio settings into the application's milking and cleaning
 * parameters, truncating each Double value to an int. Main milking and cleaning always take the
 * high rate and ratio. The pre- and post-milking phases take the low pair when duovac or either
 * flow-control vacuum level is enabled, and the high pair otherwise.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

public class PulsationRateRatioConverter  implements IParameterConverter {

	@Override
	public void convert(UserParameters userParameters, ThorApplicationParameters thorApplicationParameters) throws ThorParameterException 
	{
		UserParameter duovacParameter = userParameters.getParameter("duovac");
		UserParameter pulsationRateHighParameter = userParameters.getParameter("pulsationRateHigh");
		UserParameter pulsationRateLowParameter = userParameters.getParameter("pulsationRateLow");
		UserParameter pulsationRatioHighParameter = userParameters.getParameter("pulsationRatioHigh");
		UserParameter pulsationRatioLowParameter = userParameters.getParameter("pulsationRatioLow");
		UserParameter useFlowControlVacuumLevel2 = userParameters.getParameter("useFlowControlVacuumLevel2");
		UserParameter useFlowControlVacuumLevel3 = userParameters.getParameter("useFlowControlVacuumLevel3");
		
		// The three flags are cast from Object to Boolean and unboxed in the condition below, so
		// each of these parameters must hold a Boolean value.
		Boolean isDuovac = (Boolean) duovacParameter.getValue(); 
		Boolean useFlowControlLevel2 = (Boolean) useFlowControlVacuumLevel2.getValue(); 
		Boolean useFlowControlLevel3 = (Boolean) useFlowControlVacuumLevel3.getValue(); 
		
		// intValue drops the fraction, so a high rate of 60.9 is written as 60.
		thorApplicationParameters.setParameter("THOR_PARAM_MILKING_MAIN_PULSATION_RATE", ((Double) pulsationRateHighParameter.getValue()).intValue());
		thorApplicationParameters.setParameter("THOR_PARAM_MILKING_MAIN_PULSATION_RATIO", ((Double) pulsationRatioHighParameter.getValue()).intValue());
		
		// Cleaning reuses the high rate and ratio because no separate cleaning input is read.
		thorApplicationParameters.setParameter("THOR_PARAM_CLEANING_PULSATION_RATE", ((Double) pulsationRateHighParameter.getValue()).intValue());
		thorApplicationParameters.setParameter("THOR_PARAM_CLEANING_PULSATION_RATIO", ((Double) pulsationRatioHighParameter.getValue()).intValue());	
		
		// Any one of the three flags selects the low pair. For example, duovac false, level 2 true
		// and level 3 false still takes this branch.
		if  (isDuovac || useFlowControlLevel2 || useFlowControlLevel3)
		{
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_RATE", ((Double) pulsationRateLowParameter.getValue()).intValue());
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_RATE", ((Double) pulsationRateLowParameter.getValue()).intValue());
			
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_RATIO", ((Double) pulsationRatioLowParameter.getValue()).intValue());
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_RATIO", ((Double) pulsationRatioLowParameter.getValue()).intValue());
		}
		else
		{
			// With all three flags false, the pre and post phases match main milking.
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_RATE", ((Double) pulsationRateHighParameter.getValue()).intValue());
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_RATE", ((Double) pulsationRateHighParameter.getValue()).intValue());
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_PRE_PULSATION_RATIO", ((Double) pulsationRatioHighParameter.getValue()).intValue());
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_POST_PULSATION_RATIO", ((Double) pulsationRatioHighParameter.getValue()).intValue());
		
		}
	}
	

		@Override
		public List<String> parametersConverted() 
		{
			// Lists only the four rate and ratio inputs; the three flags read in convert are not
			// among them.
			return Arrays.asList("pulsationRateHigh", "pulsationRateLow", "pulsationRatioHigh", "pulsationRatioLow");
		}
}
