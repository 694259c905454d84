/*
 * Turns a milking place number into its decimal text; for example, 12 becomes "12".
 */
package com.bralador.configapp.fragments

internal object MilkingPlaceNumberFormatter : Function1<Int, CharSequence> {
    override operator fun invoke(number: Int): CharSequence {
        val result = number.toString()
        return result
    }
}
