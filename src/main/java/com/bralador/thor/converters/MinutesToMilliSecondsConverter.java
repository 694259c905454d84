/*
 * Scales minutes by 60 * 1e3, which is 60000, and rounds, so 1.5 minutes gives 90000 ms.
 */
package com.bralador.thor.converters;

public class MinutesToMilliSecondsConverter extends OneToOneWithMultiplierConverter {

  public MinutesToMilliSecondsConverter(final String userParameter, final String appParameter) {
    super(userParameter, appParameter, 60 * 1e3);
  }
}
