/*
 * Holds candidate words and their comments for display, and cuts them into one page window at an
 * offset while keeping the page flags.
 */
package com.melrorio.xime.service

internal data class HardwareCandidatePresentation(
    val words: List<String>,
    val comments: List<String> = emptyList(),
    val association: Boolean = false,
    val hasPreviousPage: Boolean = false,
    val hasNextPage: Boolean = false,
) {
    fun window(offset: Int, limit: Int): HardwareCandidatePresentation {
        val safeOffset = offset.coerceAtLeast(0)
        val count = limit.coerceIn(1, 10)
        // Association lists, and lists that fit whole on the first page, come back unchanged.
        if (!association && !(safeOffset == 0 && words.size <= count)) {
            // At most one page; a remainder shorter than two pages is split in half.
            val remaining = words.size - safeOffset
            // With count 10: 4 remaining show 4, 25 remaining show 10, and 15 remaining show 8.
            val windowSize = if (remaining <= 0) {
                0
            } else {
                val pageLimit = count.coerceIn(1, 10)
                if (remaining <= pageLimit) {
                    remaining
                } else if (remaining >= pageLimit * 2) {
                    pageLimit
                } else {
                    (remaining + 1) / 2
                }
            }
            // Page flags that were already true stay true, so earlier paging information is not
            // lost.
            return copy(
                words = words.drop(safeOffset).take(windowSize),
                comments = comments.drop(safeOffset).take(windowSize),
                hasPreviousPage = safeOffset > 0 || hasPreviousPage,
                hasNextPage = safeOffset + windowSize < words.size || hasNextPage,
            )
        }
        return this@HardwareCandidatePresentation
    }

}
