package com.melrorio.xime.rime

import kotlin.comparisons.compareValues
import java.io.File
import kotlin.io.relativeTo

/** Orders files by their path relative to [rimeDir]. */
class RimeConfigHelperDeploymentPartsSortedBy2<T>(private val rimeDir: File) : Comparator<T> {
    /**
     * This ordering does not depend on where rimeDir sits. relativeTo throws for a file it cannot
     * relativize against rimeDir.
     */
    override fun compare(a: T, b: T): Int =
        compareValues((a as File).relativeTo(rimeDir).path, (b as File).relativeTo(rimeDir).path)
}
