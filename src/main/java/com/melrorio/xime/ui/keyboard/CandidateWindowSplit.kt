/*
 * Pairs an IntRange with a leftCount integer as one immutable data value, compared by both fields.
 */
package com.melrorio.xime.ui.keyboard

import kotlin.ranges.IntRange

internal data class CandidateWindowSplit(val range: IntRange, val leftCount: Int)
