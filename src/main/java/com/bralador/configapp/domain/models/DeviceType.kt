/*
 * Picks the device category, with its icon, for a database model object.
 */
package com.bralador.configapp.domain.models

import com.bralador.configapp.R
import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB

enum class DeviceType(val icon: Int) {
    RelayBox(R.drawable.ic_ccm),
    CCM(R.drawable.ic_ccm),
    IOM(R.drawable.ic_iom),
    BM(R.drawable.ic_bm);

    companion object {
        /**
         * SCB maps to RelayBox only when relayBox is exactly true (null or false gives CCM); Leaf
         * gives IOM for role 0 and BM for any other role; any other object also gives BM.
         */
        fun getFromModelClassObject(obj: Any): DeviceType {
            return when (obj) {
                is SCB -> {
                    if (obj.relayBox == true) RelayBox else CCM
                }
                is Leaf -> {
                    when (obj.role) {
                        0 -> IOM
                        else -> BM
                    }
                }
                else -> BM
            }
        }
    }
}
