/*
 * Holds a composition state: input, preedit, committed text, a candidate page with paging flags,
 * ASCII mode and engine revision. Equality and hashing are written by hand so that candidates
 * compare by array contents.
 */
package com.melrorio.xime.rime

data class RimeComposition @JvmOverloads constructor(
    val input: String,
    val preedit: String,
    val committedText: String,
    val candidates: Array<RimeCandidate>,
    val hasNextPage: Boolean,
    val hasPrevPage: Boolean,
    val isAsciiMode: Boolean,
    /** Rime 引擎的修订号。 */
    val engineRevision: Long = 0L,
) {
    /** 进程内用于追踪的事件 ID。 */
    internal var traceEventId: Int = 0

    /**
     * traceEventId is left out, so two states that differ only in trace ID are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RimeComposition) return false
        return input == other.input && preedit == other.preedit &&
            committedText == other.committedText &&
            candidates.contentEquals(other.candidates) && hasNextPage == other.hasNextPage &&
            hasPrevPage == other.hasPrevPage && engineRevision == other.engineRevision &&
            isAsciiMode == other.isAsciiMode
    }

    /**
     * Hashes the same fields as equals, with candidates hashed by content, so equal values share a
     * hash.
     */
    override fun hashCode(): Int {
        var result = input.hashCode()
        result = 31 * result + preedit.hashCode()
        result = 31 * result + committedText.hashCode()
        result = 31 * result + candidates.contentHashCode()
        result = 31 * result + hasNextPage.hashCode()
        result = 31 * result + hasPrevPage.hashCode()
        result = 31 * result + isAsciiMode.hashCode()
        result = 31 * result + engineRevision.hashCode()
        return result
    }
}
