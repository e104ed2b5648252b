package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.mapCodeOffset

/**
 * The sentence editor of the composition: characters picked along the first candidate (a
 * sentence) open a [SentenceEditSession] on them, the words their code spells are looked up, and
 * the words chosen are put in their place and the sentence committed. Its work runs on the key
 * queue; replies go back on the main thread.
 */
class ImeSentenceEditor(val service: XimeInputMethodService) {
    /** Opens a session on characters [start] to [end] of the sentence the candidates of [revision] show; null when it can't. */
    suspend fun open(revision: Long, start: Int, end: Int, uiState: InputUIState, reply: (SentenceEditSession?) -> Unit) {
        val snapshot = service.rimeEngine.sentenceEditSnapshot(revision)
        val session = if (snapshot != null && 0 <= start && start < end && end < snapshot.boundaries.size) {
            SentenceEditSession(uiState.inputSessionId, uiState.currentSchemaId, snapshot, start, end)
        } else null
        service.keyRouter.withEditor { reply(session) }
    }

    /** The words that spell all of [code], as many characters as the session picked. */
    suspend fun candidates(session: SentenceEditSession, code: String, reply: (List<RimeEngine.SentenceEditCandidate>) -> Unit) {
        val words = service.rimeEngine.firstSentenceWords(code)?.words.orEmpty()
            .filter { it.text.codePointCount(0, it.text.length) == session.end - session.start }
        service.keyRouter.withEditor { reply(words) }
    }

    /** Commits the session's sentence with [words] in place of the characters it picked; false when the input moved on meanwhile. */
    suspend fun apply(session: SentenceEditSession, words: List<RimeEngine.SentenceEditCandidate>, reply: (Boolean) -> Unit) {
        val current = service.uiState.value.inputSessionId == session.inputSessionId &&
            service.rimeEngine.isCandidateRevisionCurrent(session.snapshot.revision)
        if (current) {
            val result = service.rimeEngine.commitSentenceWithFix(session.snapshot, session.start, session.end, words)
            service.keyRouter.engineInput = result.inputText
            service.keyRouter.withEditor { service.keyRouter.showResult(result) }
        }
        service.keyRouter.withEditor { reply(current) }
    }
}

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
