package com.melrorio.xime.clipboard

import com.melrorio.xime.service.ChineseGlideDeleteHistory

class PrivateClipMemory(@Suppress("UNUSED_PARAMETER") variant: Int) {
    val keys = ArrayDeque<Any>()

    // Keeps only the 16 most recent keys.
    @Synchronized
    fun remember(key: String) {
        if (keys.contains(key)) return
        keys.addLast(key); while (keys.size > 16) keys.removeFirst()
    }

    fun record(
        before: ChineseGlideDeleteHistory.State?,
        after: ChineseGlideDeleteHistory.State?,
        inserted: String,
        prefixes: List<String>?,
    ) {
        val trail = keys
        // Any missing state, or any check failing below, empties the trail, so entries never chain
        // across an unverified edit.
        val old = before ?: return trail.clear()
        val oldInput = old.input
        val caret = old.caret
        val fresh = after ?: return trail.clear()
        val freshInput = fresh.input
        if (old.session != fresh.session || old.target != fresh.target ||
            old.schema != fresh.schema || old.confirmed != fresh.confirmed ||
            old.confirmedText != fresh.confirmedText || caret !in old.confirmed..oldInput.length ||
            prefixes.isNullOrEmpty()) return trail.clear()
        if (prefixes.any(String::isEmpty)) return trail.clear()
        if (prefixes.joinToString("") != inserted) return trail.clear()
        val prefix = oldInput.take(caret)
        val suffix = oldInput.drop(caret)
        // The insertion may have been preceded by a ' delimiter.
        val typed = when (freshInput) {
            "$prefix$inserted$suffix" -> inserted
            "$prefix'$inserted$suffix" -> "'$inserted"
            else -> return trail.clear()
        }
        if (fresh.caret != caret + typed.length) return trail.clear()
        val previous = trail.lastOrNull() as ChineseGlideDeleteHistory.Entry?
        if (previous != null && previous.after != old) {
            if (hasTrailingInput(previous.after, old)) {
                replaceLast(previous.copy(trailingInput = true))
            } else if (previous.trailingInput && previous.after.sameComposition(old)) {
                replaceLast(previous.copy(after = old, trailingInput = false))
            } else {
                trail.clear()
            }
        }
        var end = 0
        // Running end offset of each prefix, e.g. ["ab", "c"] gives [2, 3].
        val codepointEnds = prefixes.map { prefix -> end += prefix.length; end }
        // Delimiter count: 1 when a ' was typed before the insertion, else 0.
        trail.addLast(ChineseGlideDeleteHistory.Entry(old, fresh, codepointEnds, typed.length - inserted.length, false))
    }

    fun replaceLast(entry: ChineseGlideDeleteHistory.Entry) {
        keys.removeLast(); keys.addLast(entry)
    }

    companion object {
        @JvmStatic
        fun hasTrailingInput(
            before: ChineseGlideDeleteHistory.State,
            after: ChineseGlideDeleteHistory.State,
        ): Boolean {
            val oldInput = before.input
            val caret = before.caret
            // True only when the states differ in input, caret and revision alone and text was
            // inserted exactly at the old caret.
            if (after.copy(input = oldInput, caret = caret, revision = before.revision) != before) return false
            val freshInput = after.input
            val inserted = freshInput.length - oldInput.length
            return inserted > 0 && after.caret == caret + inserted &&
                freshInput.startsWith(oldInput.take(caret)) && freshInput.drop(after.caret) == oldInput.drop(caret)
        }
    }
}
