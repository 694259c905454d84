/*
 * Defines pulsator modes during take-off, each with a numeric parameter value and string resources
 * for its name and help text, resolved through the application. The companion builds value and
 * label arrays with the same filter and the same order, so index i of one matches index i of the
 * other.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R

enum class PulsatorMode(
    val parameterValue:Double, val nameResId: Int , val helpTextResID: Int   ) {

    PULSATOR_MODE_OFF(0.0,R.string.mp_pulsation_during_take_off_off, R.string.mp_pulsation_during_take_off_help_text_0),
    PULSATOR_MODE_PULSATION(1.0,R.string.mp_pulsation_during_take_off_on, R.string.mp_pulsation_during_take_off_help_text_1),
    PULSATOR_MODE_BALLOONING(2.0,R.string.mp_pulsation_during_take_off_liner_decompression, R.string.mp_pulsation_during_take_off_help_text_3) ;

    fun getName() = MaToolApplication.getString(nameResId)

    fun getHelpText() = MaToolApplication.getString(helpTextResID)

    companion object{
        // Liner decompression is only offered from expert configuration level upwards
        fun getValsForAccesLevel(accesLevel: AccessLevel):Array<Double>{
            // Relies on AccessLevel declaration order: any level declared at or after
            // EXPERT_CONFIGURATION_SETTINGS counts as expert or higher.
            return if (accesLevel.ordinal >= AccessLevel.EXPERT_CONFIGURATION_SETTINGS.ordinal) {
                values().map { it.parameterValue }.toTypedArray()
            }else{
                values().filter { it!=PULSATOR_MODE_BALLOONING }.map { it.parameterValue }.toTypedArray()
            }
        }

        fun getLabelsForAccesLevel(accesLevel: AccessLevel):Array<String>{
            return if (accesLevel.ordinal >= AccessLevel.EXPERT_CONFIGURATION_SETTINGS.ordinal) {
                values().map { it.getName() }.toTypedArray()
            }else{
                values().filter { it!=PULSATOR_MODE_BALLOONING }.map { it.getName() }.toTypedArray()
            }
        }
    }

}
