/*
 * Scales a kilogram value by 1000 and rounds, so 2.5 kg becomes 2500.
 */
package com.bralador.thor.converters;

public class KilogramsToGramsConverter extends OneToOneWithMultiplierConverter {

  public KilogramsToGramsConverter(final String userParameter, final String appParameter) {
    super(userParameter, appParameter, 1000);
  }
}
