/*
 * Lists software baselines, each with four file names plus the mpc and ccm version strings. In
 * every entry the two mpc file names embed mpcVersion and the two scb file names embed ccmVersion,
 * so changing a version also means changing the matching names. The letter part of a version is
 * not numeric, so SoftwareUtils treats it as equal; for example, 2.2.A.008 against 2.2.A.007 is
 * decided by 8 > 7.
 */
package com.bralador.configapp.utils

enum class SoftwareBaselines(val files: Array<String>, val mpcVersion: String, val ccmVersion: String) {
    Baseline_6_0(
        files = arrayOf("thor_mpc-1.0.D.059-88551183_binary.lom", "thor_mpc-1.0.D.059-89491780_binary.lom", "thor_scb-1.0.D.040-89064581_binary.lom", "thor_scb-1.0.D.040-89064582_binary.lom"),
        mpcVersion = "1.0.D.059",
        ccmVersion = "1.0.D.040"
    ),
    Baseline_6_1(
        files = arrayOf("thor_mpc-2.0.A.013-88551183_binary.lom", "thor_mpc-2.0.A.013-89491780_binary.lom", "thor_scb-2.0.A.004-89064581_binary.lom", "thor_scb-2.0.A.004-89064582_binary.lom"),
        mpcVersion = "2.0.A.013",
        ccmVersion = "2.0.A.004"
    ),
    Baseline_6_3(
        files = arrayOf("thor_mpc-2.2.A.004-88551183_binary.lom", "thor_mpc-2.2.A.004-89491780_binary.lom", "thor_scb-2.2.A.007-89064581_binary.lom", "thor_scb-2.2.A.007-89064582_binary.lom"),
        mpcVersion = "2.2.A.004",
        ccmVersion = "2.2.A.007"
    ),
    /**
     * Shares ccmVersion and the scb files with Baseline_6_3; only the mpc version and its files
     * differ.
     */
    Baseline_6_3_hotfix(
        files = arrayOf("thor_mpc-2.2.A.008-88551183_binary.lom", "thor_mpc-2.2.A.008-89491780_binary.lom", "thor_scb-2.2.A.007-89064581_binary.lom", "thor_scb-2.2.A.007-89064582_binary.lom"),
        mpcVersion = "2.2.A.008",
        ccmVersion = "2.2.A.007"
    ),
    Baseline_6_6(
        files = arrayOf("thor_mpc-2.5.A.004-88551183_binary.lom", "thor_mpc-2.5.A.004-89491780_binary.lom", "thor_scb-2.5.A.001-89064581_binary.lom", "thor_scb-2.5.A.001-89064582_binary.lom"),
        mpcVersion = "2.5.A.004",
        ccmVersion = "2.5.A.001"
    )
}
