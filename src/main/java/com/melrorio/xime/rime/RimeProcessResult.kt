package com.melrorio.xime.rime

/**
 * What the engine shows after one step: the raw input, the preedit, text committed by the step,
 * the candidates of the current page and the revision they belong to.
 */
data class RimeProcessResult(
    val inputText: String,
    val preeditText: String,
    val committedText: String,
    val candidates: Array<RimeCandidate>,
    val hasNextPage: Boolean,
    val hasPrevPage: Boolean,
    val isAsciiMode: Boolean,
    val engineRevision: Long = 0L,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RimeProcessResult) return false
        return inputText == other.inputText && preeditText == other.preeditText &&
            committedText == other.committedText && candidates.contentEquals(other.candidates) &&
            hasNextPage == other.hasNextPage && hasPrevPage == other.hasPrevPage &&
            isAsciiMode == other.isAsciiMode && engineRevision == other.engineRevision
    }

    override fun hashCode(): Int {
        var result = inputText.hashCode()
        result = 31 * result + preeditText.hashCode()
        result = 31 * result + committedText.hashCode()
        result = 31 * result + candidates.contentHashCode()
        result = 31 * result + hasNextPage.hashCode()
        result = 31 * result + hasPrevPage.hashCode()
        result = 31 * result + isAsciiMode.hashCode()
        result = 31 * result + engineRevision.hashCode()
        return result
    }
}
