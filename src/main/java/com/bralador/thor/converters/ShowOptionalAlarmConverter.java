/*
 * Builds one integer bit mask of optional milking alarms from three user on/off flags and stores
 * it as the optional-alarm application parameter. Each enabled flag ORs in its own bit from the
 * nested enum, so the flags combine independently of each other.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parameters.UserParameter;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

public class ShowOptionalAlarmConverter implements IParameterConverter
{
		@Override
		public void convert(UserParameters userParameters, ThorApplicationParameters thorApplicationParameters) throws ThorParameterException
		{
			UserParameter showMilkAlarmConductivityParameter = userParameters.getParameter("showMilkAlarmConductivity"); 	
			UserParameter showMilkAlarmBloodParameter = userParameters.getParameter("showMilkAlarmBlood");
			UserParameter showMilkAlarmKickoffParameter = userParameters.getParameter("showMilkAlarmKickoff");
			
			Boolean showMilkAlarmConductivity = (Boolean)showMilkAlarmConductivityParameter.getValue();
			Boolean showMilkAlarmBlood = (Boolean)showMilkAlarmBloodParameter.getValue();
			Boolean showMilkAlarmKickoff = (Boolean)showMilkAlarmKickoffParameter.getValue();
			
			// The mask starts with no bits set, so with all three flags off the stored mask is 0.
			int optionalAlarm = 0;
			
			// Worked example: conductivity and blood on with kick-off off gives 0x0010 | 0x0008 =
			// 0x0018, which is 24.
			if (showMilkAlarmConductivity)
			{
				optionalAlarm |= MilkEndReasonsType.CONDUCTIVITY_TOOHIGH.value();
			}
			if (showMilkAlarmBlood)
			{
				optionalAlarm |= MilkEndReasonsType.BLOOD_DETECTED.value();
			}
			if (showMilkAlarmKickoff)
			{
				optionalAlarm |= MilkEndReasonsType.KICK_OFF.value();
			}
			
			thorApplicationParameters.setParameter("THOR_PARAM_MILKING_OPTIONAL_ALARM", optionalAlarm);
		}

		@Override
		public List<String> parametersConverted() 
		{
			return Arrays.asList("showMilkAlarmConductivity", "showMilkAlarmBlood", "showMilkAlarmKickoff");
		}
		
		/**
		 * Each reason is a distinct single bit, so OR-ing several together never makes them
		 * collide.
		 */
		public enum MilkEndReasonsType 
		{
			KICK_OFF (0x0004),
			BLOOD_DETECTED (0x0008),
			CONDUCTIVITY_TOOHIGH (0x0010);
				
			
			
			private int reason = 0;
			
			private MilkEndReasonsType (int reason)
			{
				this.reason = reason;				 
			}
			
			public int value()
			{
				return this.reason;
			}
		}
}
