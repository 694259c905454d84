/*
 * Declares an empty class with no fields or methods.
 */
package com.bralador.bml.datatypes;

public class DateTime {
}
