/*
 * Lists cluster start positions with a parameter value and a localized name each, plus companion
 * helpers that turn a stored value back into an entry and build value and label arrays in the same
 * order.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.MaToolApplication
import com.bralador.configapp.R

enum class ClusterInitialPosition(
    val parameterValue: Double,
    val nameResId: Int //getString(nameResId) is available as method

) {
    RETRACTED(0.0, R.string.mp_cluster_retracted),
    DROPPED(1.0, R.string.mp_cluster_dropped),
    PREVIOUS_STATE(2.0, R.string.mp_cluster_previous_state);
    fun getName() : String  = MaToolApplication.getString(nameResId)

    companion object {
        val PARAMETER_KEY = "THOR_PARAM_CLUSTER_INITIAL_POS"
        // Compares after truncating parameterValue to Int, so 2 gives PREVIOUS_STATE; unmatched
        // values give RETRACTED.
        fun getByValue(currVal: Int): ClusterInitialPosition {
            for(x in values() ) {
                if(x.parameterValue.toInt() == currVal) return x
            }
            return RETRACTED
        }
        fun getValsForAccesLevel(accesLevel: AccessLevel) : Array<Double> = availableValues().map { it.parameterValue }.toTypedArray()
        fun getLabelsForAccesLevel(accesLevel: AccessLevel) : Array<String> = availableValues().map{it.getName()}.toTypedArray()
        // PREVIOUS_STATE is filtered out, so both arrays hold RETRACTED then DROPPED, while
        // getByValue can still return PREVIOUS_STATE.
        fun availableValues() : Array<ClusterInitialPosition>  = values().filter { it != PREVIOUS_STATE }.toTypedArray();
    }
}
