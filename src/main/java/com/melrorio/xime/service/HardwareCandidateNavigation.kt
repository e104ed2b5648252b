/*
 * Tracks paging state for hardware candidates: a focused index tied to its snapshot source, the
 * current window, the last shown page and a pending backward page. step decides how far a page
 * advances, and windowStart picks the first candidate to show for a state.
 */
package com.melrorio.xime.service

internal class HardwareCandidateNavigation {
    internal data class Window(
        val revision: Long,
        val candidates: List<String>,
        val start: Int,
        val previousStarts: List<Int>,
    )

    internal data class Focus(val source: HardwareCandidateSnapshot, val index: Int)

    internal data class Shown(val words: List<String>, val count: Int)

    internal data class BackwardPage(val revision: Long, val input: String)

    @Volatile internal var focus: Focus? = null

    @Volatile private var window: Window? = null

    @Volatile private var shown: Shown? = null

    @Volatile private var backwardPage: BackwardPage? = null

    internal val ownedArrows: MutableSet<Any> = mutableSetOf()

    internal fun clear() {
        focus = null
    }

    /**
     * Returns the focus index only if it comes from the same source and still lies within the
     * snapshot's words.
     */
    internal fun selectedIndex(snapshot: HardwareCandidateSnapshot): Int? =
        focus
            ?.takeIf { it.source.sameSource(snapshot) && it.index in snapshot.words.indices }
            ?.index

    /**
     * Advances by the shown page's count, clamped to 1..10, when its words are a prefix of the
     * next ten candidates; otherwise advances by 10. Example: shown [a, b, c] with count 3 gives
     * 3.
     */
    fun step(state: CandidateState, offset: Int): Int {
        shown?.let { carried ->
            val nextVisible = state.candidates.drop(offset).take(10)
            if (carried.words.size <= nextVisible.size && carried.words == nextVisible.take(carried.words.size)) {
                return carried.count.coerceIn(1, 10)
            }
        }
        return 10
    }

    internal fun windowStart(state: CandidateState): Int {
        window?.let { w ->
            if (w.revision == state.engineRevision && w.candidates == state.candidates) {
                return w.start
            }
        }
        // A backward page for the same input is used once a new revision arrives, and it opens on
        // the last page: 23 candidates with count 10 start at 13.
        backwardPage?.let { b ->
            if (b.revision != state.engineRevision) {
                backwardPage = null
                if (b.input == state.inputText && state.candidates.isNotEmpty()) {
                    val carryStart = state.candidates.size -
                        (shown?.count?.coerceIn(1, 10) ?: 10)
                    val start = carryStart.coerceAtLeast(0)
                    window = Window(
                        revision = state.engineRevision,
                        candidates = state.candidates,
                        start = start,
                        previousStarts = emptyList(),
                    )
                    return start
                }
            }
        }
        return 0
    }

}
