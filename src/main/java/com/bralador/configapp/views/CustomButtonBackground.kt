/*
 * Maps integer attribute values to button backgrounds; fromInt treats any unknown value as BLUE.
 */
package com.bralador.configapp.views

enum class CustomButtonBackground(val value: Int) {

    BLUE(0), GRAY(1);

    companion object {
        public fun fromInt(newValue: Int): CustomButtonBackground =
            if (newValue == GRAY.value) GRAY else BLUE
    }
}
