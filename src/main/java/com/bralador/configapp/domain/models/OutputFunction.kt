/*
 * Lists output functions, each with a display label and a numeric value; values don't follow
 * declaration order, since the server-only ACR entries take 9 to 13, after PostMilkSanitizer's 7.
 */
package com.bralador.configapp.domain.models

enum class OutputFunction(val function: String, val value: Int) {

    None("None",0),
    VacuumLow("Vacuum Low",1),
    VacuumHigh("Vacuum High" , 2),
    ACR("ACR (if local or client)", 3 ),
    ACR0("ACR 0 (if server)", 9),
    ACR1("ACR 1 (if server)", 10),
    ACR2("ACR 2 (if server)", 11),
    ACR3("ACR 3 (if server)", 12),
    ACR4("ACR 4 (if server)", 13),
    PulastorA("Pulsator A", 4),
    PulastorB("Pulsator B", 5),
    RetentionBar("Retention Bar", 6),
    PostMilkSanitizer("Post Milk Sanitizer", 7);
    /**
     * Returns the label so the enum shows its readable text wherever it is turned into a string.
     */
    override fun toString(): String {
        return function
    }
}
