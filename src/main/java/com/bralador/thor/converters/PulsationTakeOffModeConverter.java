/*
 * Maps a text take-off mode, read from the user parameter named at construction, to a numeric
 * pulsator mode. The result is stored under the application parameter name given at construction.
 * Each instance handles exactly one user and application parameter pair.
 */
package com.bralador.thor.converters;

import com.bralador.thor.ThorApplicationParameters;
import com.bralador.thor.UserParameters;
import com.bralador.thor.parsers.ThorParameterException;

import java.util.Arrays;
import java.util.List;

public class PulsationTakeOffModeConverter implements IParameterConverter{

	private final String userParameter;
	private final String appParameter;

	public PulsationTakeOffModeConverter(String userParameter, String appParameter)
	{
		this.userParameter= userParameter;
		this.appParameter= appParameter;
	}

	@Override
	public void convert(UserParameters userParameters, ThorApplicationParameters thorApplicationParameters) throws ThorParameterException {

		String milkingTakeOffMode = (String) userParameters.getParameter(this.userParameter).getValue();

		// Every case below either assigns or throws, so this initial zero is never written.
		Integer takeOffMode = 0;

		// The match is case-sensitive. For example, "LinerOpen" becomes 2, while "lineropen" falls
		// to the default and throws. Switching on a null string throws NullPointerException.
		switch (milkingTakeOffMode)
		{
			case "PulsationOn":
				takeOffMode = TakeoffPulsatorMode.PULSATOR_ON.value();
				break;
			case "PulsationStop":
				takeOffMode = TakeoffPulsatorMode.PULSATOR_OFF.value();
				break;
			case "LinerOpen":
				takeOffMode = TakeoffPulsatorMode.LINER_OPEN.value();
				break;
			default:
				throw new ThorParameterException("Unsupported value  " + milkingTakeOffMode);
		}

		thorApplicationParameters.setParameter(this.appParameter, takeOffMode);
	}

	@Override
	public List<String> parametersConverted() {
		return Arrays.asList(this.userParameter);
	}

	/**
	 * These are the codes written to the application parameter: off 0, on 1, liner open 2.
	 */
	public enum TakeoffPulsatorMode
	{
		PULSATOR_OFF(0),
		PULSATOR_ON(1),
		LINER_OPEN(2);

		private final int functionType;

		private TakeoffPulsatorMode(int type)
		{
			this.functionType = type;
		}

		public int value()
		{
			return this.functionType;
		}
	}
}
