/*
 * Keeps a chain of glide insertions into the pinyin composition, so that delete can remove a
 * glided syllable as a unit. record accepts a before/after pair of composition snapshots only when
 * they differ by the glided text, optionally after a ' delimiter, inserted at the caret; it then
 * appends an entry, and any other change clears the chain. chineseGlideState builds those
 * snapshots from the engine and UI state. chineseCodeSyllables gives a code's syllables in the
 * list form record takes as prefixes.
 */
package com.melrorio.xime.service

import com.melrorio.xime.rime.RimeProcessResult

/**
 * The Chinese glides typed into the composition, newest last, so that delete takes a glided
 * syllable back whole ([Entry.removeStart]).
 */
class ChineseGlideDeleteHistory {
    /**
     * Newest entry last; each entry normally starts from the state the previous one ended in.
     */
    val trail = ArrayDeque<Entry>()

    data class State(
        val input: String,
        val caret: Int,
        val confirmed: Int,
        val confirmedText: String,
        val schema: String,
        val session: Long,
        val target: InputTarget,
        val revision: Long,
    ) {
        /** 除修订号外与 [other] 完全一致。 */
        fun sameComposition(other: State): Boolean = copy(revision = other.revision) == other
    }

    /**
     * ends holds the cumulative lengths of the syllables, and separatorLength is 1 when a ' was
     * typed before the glide, otherwise 0.
     */
    data class Entry(
        val before: State,
        val after: State,
        val ends: List<Int>,
        val separatorLength: Int,
        val trailingInput: Boolean,
    ) {
        /** 待删除区间的起点。 */
        val removeStart: Int
            get() =
                if (ends.size == 1) {
                    before.caret
                } else {
                    // For example, with caret 3, separator 1 and ends [2,5], removeStart is
                    // 3+1+2=6, the start of the last syllable; a single syllable instead starts at
                    // the caret and so includes the separator.
                    before.caret + separatorLength + ends[ends.lastIndex - 1]
                }
    }

    data class TypedTail(val before: State, val code: String)

    fun record(
        before: State?,
        after: State?,
        inserted: String,
        prefixes: List<String>?,
    ) {
        /**
         * A missing snapshot on either side breaks the chain.
         */
        val old = before ?: return trail.clear()
        val oldInput = old.input
        val caret = old.caret
        val fresh = after ?: return trail.clear()
        val freshInput = fresh.input
        /**
         * Any change besides the inserted text, a caret outside the editable range, or no
         * syllables ends the chain.
         */
        if (old.session != fresh.session || old.target != fresh.target ||
            old.schema != fresh.schema || old.confirmed != fresh.confirmed ||
            old.confirmedText != fresh.confirmedText || caret !in old.confirmed..oldInput.length ||
            prefixes.isNullOrEmpty()) return trail.clear()
        if (prefixes.any(String::isEmpty)) return trail.clear()
        /**
         * The syllables must spell exactly the inserted text, so that ends line up with it.
         */
        if (prefixes.joinToString("") != inserted) return trail.clear()
        val prefix = oldInput.take(caret)
        val suffix = oldInput.drop(caret)
        // The insertion may have been preceded by a ' delimiter.
        val typed = when (freshInput) {
            "$prefix$inserted$suffix" -> inserted
            "$prefix'$inserted$suffix" -> "'$inserted"
            else -> return trail.clear()
        }
        /**
         * For example, input "wo" with caret 2 and inserted "nihao" gives "wo'nihao" with caret 8,
         * so typed is "'nihao".
         */
        if (fresh.caret != caret + typed.length) return trail.clear()
        val previous = trail.lastOrNull()
        /**
         * The chain only continues unchanged when the previous glide ended in exactly this state.
         */
        if (previous != null && previous.after != old) {
            // Plain typing after the previous glide keeps the chain but marks that entry.
            if (hasTrailingInput(previous.after, old)) {
                replaceLast(previous.copy(trailingInput = true))
            } else if (previous.trailingInput && previous.after.sameComposition(old)) {
                replaceLast(previous.copy(after = old, trailingInput = false))
            } else {
                // Otherwise older entries are dropped, though the new glide is still recorded
                // below.
                trail.clear()
            }
        }
        var end = 0
        /**
         * For example, ["ni","hao"] becomes [2,5].
         */
        val codepointEnds = prefixes.map { prefix -> end += prefix.length; end }
        trail.addLast(Entry(old, fresh, codepointEnds, typed.length - inserted.length, false))
    }

    fun replaceLast(entry: Entry) {
        trail.removeLast(); trail.addLast(entry)
    }

    companion object {
        /**
         * True when after equals before except for text inserted at the caret, with the caret
         * moved past it; for example, "nihao" at caret 5 becoming "nihaoa" at caret 6.
         */
        @JvmStatic
        fun hasTrailingInput(
            before: State,
            after: State,
        ): Boolean {
            val oldInput = before.input
            val caret = before.caret
            // Every field other than input, caret and revision must match.
            if (after.copy(input = oldInput, caret = caret, revision = before.revision) != before) return false
            val freshInput = after.input
            val inserted = freshInput.length - oldInput.length
            return inserted > 0 && after.caret == caret + inserted &&
                freshInput.startsWith(oldInput.take(caret)) && freshInput.drop(after.caret) == oldInput.drop(caret)
        }
    }
}

/** The composition as the engine holds it now, for [ChineseGlideDeleteHistory]. Key thread. */
internal fun ImeKeyRouter.chineseGlideState(): ChineseGlideDeleteHistory.State {
    // The snapshot fields are, in order: input, caret, confirmed length and preedit.
    val snapshot = rimeEngine.readPinyinEditSnapshot()
    val ui = service.uiState.value
    // An unparsable caret falls back to the end of the input, and an unparsable confirmed length
    // falls back to 0.
    return ChineseGlideDeleteHistory.State(
        input = snapshot[0],
        caret = snapshot[1].toIntOrNull() ?: snapshot[0].length,
        confirmed = snapshot[2].toIntOrNull() ?: 0,
        // The picked words lead the preedit.
        confirmedText = snapshot[3].takeWhile { it.code > 0x7f },
        schema = ui.currentSchemaId,
        session = ui.inputSessionId,
        target = ui.inputTarget,
        revision = rimeEngine.currentCandidateRevision(),
    )
}

/**
 * The syllables the glided [code] reads as in [result]'s composition, whose preedit spells them
 * apart ("ni hao"); null when no run of them spells the code.
 */
internal fun chineseCodeSyllables(code: String, result: RimeProcessResult?): List<String>? {
    // The preedit is split on spaces and apostrophes, and only a–z letters are kept; for example,
    // "wo ni hao" gives ["wo","ni","hao"].
    val syllables = result?.preeditText.orEmpty().split(' ', '\'')
        .map { part -> part.filter { it in 'a'..'z' } }.filter { it.isNotEmpty() }
    // The earliest matching run wins; for code "nihao", the run starting at "wo" fails at once,
    // and the run starting at "ni" matches as ["ni","hao"].
    for (from in syllables.indices) {
        var joined = ""
        for (to in from until syllables.size) {
            joined += syllables[to]
            if (joined == code) return syllables.subList(from, to + 1)
            // A run is abandoned as soon as it stops being a prefix of the code.
            if (!code.startsWith(joined)) break
        }
    }
    return null
}
