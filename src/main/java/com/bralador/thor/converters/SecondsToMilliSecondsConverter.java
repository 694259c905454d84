/*
 * Converts a seconds value to milliseconds by scaling it with a fixed multiplier of 1000.
 */
package com.bralador.thor.converters;

public class SecondsToMilliSecondsConverter extends OneToOneWithMultiplierConverter {

	public SecondsToMilliSecondsConverter(String userParameter, String appParameter)
	{
		super(userParameter, appParameter, 1000.0);
	}
}
