package com.bralador.configapp.fragments

import com.bralador.configapp.domain.models.database.Leaf
import java.util.Comparator
import kotlin.comparisons.compareValues

class SkippedDevicesDescendingComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped so larger types sort first; both items must be Leaf.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((b as Leaf).type, (a as Leaf).type)
}
