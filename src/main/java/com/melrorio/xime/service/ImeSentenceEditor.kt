package com.melrorio.xime.service

import com.melrorio.xime.rime.mapCodeOffset

fun displaySelection(session: SentenceEditSession, sentence: String): IntRange? {
    val range: IntRange
    val words = Regex("[A-Za-z\u00fc\u00dc;]+").findAll(sentence).toList()
    // One letter run per snapshot character: select by word index, with end exclusive.
    if (words.size == session.snapshot.sentence.length) {
        range = words[session.start].range.first until words[session.end - 1].range.last + 1
    } else {
        // Offsets map only when both strings hold the same keys, ignoring apostrophes, whitespace
        // and case.
        if (sentence.displaySelectionKeys() != session.snapshot.input.displaySelectionKeys()) return null
        val displayInput = sentence.replace(' ', '\'')
        range = mapCodeOffset(
            session.snapshot.input,
            displayInput,
            session.snapshot.boundaries[session.start],
        ) until mapCodeOffset(
            session.snapshot.input,
            displayInput,
            session.snapshot.boundaries[session.end],
        )
    }
    // Reject empty or out-of-bounds ranges.
    return range.takeIf { it.first >= 0 && it.last < sentence.length && !it.isEmpty() }
}

private fun String.displaySelectionKeys(): String =
    filterNot { it == '\'' || it.isWhitespace() }.lowercase()

fun originalRemainingStart(
    session: SentenceEditSession,
    remaining: String,
    committed: String,
): Int? {
    val input = session.snapshot.input
    val boundaries = session.snapshot.boundaries
    val consumedStart = boundaries[session.start]
    val remainingStart = boundaries[session.end]
    // Returns the first boundary that splits the consumed input into the committed and remaining
    // text; keys here stay case-sensitive.
    for (split in session.start until session.end) {
        val committedSegment = input.substring(consumedStart, boundaries[split])
        val remainingSegment = input.substring(boundaries[split], remainingStart)
        if (committedSegment.remainingKeys() == committed.remainingKeys() &&
            remainingSegment.remainingKeys() == remaining.remainingKeys()
        ) return split
    }
    return null
}

private fun String.remainingKeys(): String =
    filterNot { it == '\'' || it.isWhitespace() }
