/*
 * Maps each DeviceToReplace to a priority bucket and compares bucket numbers alone, so two devices
 * in one bucket compare as 0.
 */
package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.Leaf
import com.bralador.configapp.domain.models.database.SCB
import java.util.Comparator

// Orders leaves with a role other than 0 first, then role 0 leaves, then SCBs, then the rest
class ReplacementOrderComparator<T> : Comparator<T> {

    override fun compare(first: T, second: T): Int {
        // Arguments that are not DeviceToReplace fail this cast. Example: a role 3 leaf (1)
        // against an SCB (3) returns -1.
        val firstDevice = (first as DeviceToReplace).device
        val aPriority: Int = if (firstDevice !is Leaf) {
            if (firstDevice is SCB) 3 else 4
        } else {
            when (firstDevice.role) {
                0 -> 2
                else -> 1
            }
        }
        val secondDevice = (second as DeviceToReplace).device
        val bPriority: Int = if (secondDevice !is Leaf) {
            if (secondDevice is SCB) 3 else 4
        } else {
            when (secondDevice.role) {
                0 -> 2
                else -> 1
            }
        }
        return aPriority.compareTo(bPriority)
    }
}
