package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.Leaf
import java.util.Comparator
import kotlin.comparisons.compareValues

class SkippedDevicesThenByComparator<T>(val thisThenBy: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return when (val res = thisThenBy.compare(a, b)) {
            // Ties in the wrapped comparator fall back to ascending position number; both items
            // must be Leaf here.
            0 -> compareValues((a as Leaf).positionNumber, (b as Leaf).positionNumber)
            else -> res
        }
    }
}
