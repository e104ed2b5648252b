/*
 * Comparators for drop target tuples: one sorts by ascending first element, the other by
 * descending Double score, so the highest score comes first.
 */
package com.melrorio.xime.ui.keyboard

/** 按 Triple 的第一项升序排列。 */
internal class CandidateDropTargetsNearestComparator<T : Comparable<T>> : Comparator<Triple<T, *, *>> {
    override fun compare(a: Triple<T, *, *>, b: Triple<T, *, *>): Int =
        compareValues(a.first, b.first)
}

/** 按 Pair 的第二项（Double）降序排列。 */
internal class CandidateDropTargetsScoreComparator : Comparator<Pair<*, Double>> {
    override fun compare(a: Pair<*, Double>, b: Pair<*, Double>): Int =
        compareValues(b.second, a.second)
}
