/*
 * Names input pin functions with fixed numeric codes; toString returns the English text, so an
 * entry displays as that text.
 */
package com.bralador.configapp.domain.models

enum class InputFunction(
    val function: String,
    val value: Int,
) {
    /**
     * Codes are not contiguous: after None (0) and ComfortStart (8) they run from 14 to 25 in
     * declaration order, so an entry's ordinal does not equal its value.
     */
    None("None",0),
    ComfortStart("Comfort Start (if local or client)",8),
    ComfortStart0("Comfort Start 0 (if server)",14),
    ComfortStart1("Comfort Start 1 (if server)",15),
    ComfortStart2("Comfort Start 2 (if server)",16),
    ComfortStart3("Comfort Start 3 (if server)",17),
    ComfortStart4("Comfort Start 4 (if server)",18),
    GateSwitchInput0("Gate Switch Input 0",19),
    GateSwitchInput1("Gate Switch Input 1",20),
    GateSwitchInput2("Gate Switch Input 2",21),
    GateSwitchInput3("Gate Switch Input 3",22),
    GateSwitchInput4("Gate Switch Input 4",23),
    MWRBVacuumReqPin("MWRB Vacuum Req Pin",24),
    MWRBWashPin("MWRB Wash Pin",25);

    override fun toString(): String {
        return function
    }
}
