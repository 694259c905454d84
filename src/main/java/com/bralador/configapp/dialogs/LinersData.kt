/*
 * Holds three optional integer readings gathered by LinersDialog.
 */
package com.bralador.configapp.dialogs

data class LinersData(
    val daysAgo: Int?, val inMilkingState:Int?, val inCleaningState:Int?
)
