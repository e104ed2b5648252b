package com.melrorio.xime.service

import com.melrorio.xime.ui.keyboard.kanaModifierCycles

/**
 * Replaces the trailing [undo] text with the next entry of its kana modifier
 * cycle, as long as the surrounding text is still [pending].
 */
internal class DigitSeparatorGuess {
    data class Undo(val shown: String, val half: String, val at: Long)

    var pending = ""
    var undo = ""

    fun replacement(surrounding: String): JapaneseKanaComposer.Replacement? {
        if (
            undo.isEmpty() ||
            surrounding.isEmpty() ||
            surrounding != pending ||
            !surrounding.endsWith(undo)
        ) {
            // Any mismatch clears both fields, so stale text is never replaced on a later call.
            reset()
            return null
        }

        val cycle = kanaModifierCycles.firstOrNull { it.contains(undo) }
            ?: return null
        val replacement =
            cycle[(cycle.indexOf(undo) + 1) % cycle.size]
        return JapaneseKanaComposer.Replacement(
            input = surrounding.dropLast(undo.length) + replacement,
            romaji = replacement,
        )
    }

    fun reset() {
        pending = ""
        undo = ""
    }
}
