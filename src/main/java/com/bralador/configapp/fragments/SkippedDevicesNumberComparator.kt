package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.SCB
import java.util.Comparator
import kotlin.comparisons.compareValues

class SkippedDevicesNumberComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by number; a non-SCB item throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as SCB).number, (b as SCB).number)
}
