/*
 * Compares two values, cast to File, by file name alone; non-File values throw ClassCastException.
 */
package com.melrorio.xime.rime

import kotlin.comparisons.compareValues
import java.io.File

/** Orders files by name. */
class RimeConfigHelperComputeDeploymentHashSortedBy1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as File).name, (b as File).name)
}
