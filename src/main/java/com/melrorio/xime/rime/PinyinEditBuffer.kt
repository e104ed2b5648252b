/*
 * Cleans up the raw text of a pinyin or stroke-code edit buffer and keeps a caret position in step
 * with it. The capability checks each look up a schema's profile through InputProfiles.describe,
 * with the two extra arguments passed as null. The normalized overloads stack: the wildcard layer
 * splits on '*', the semicolon layer splits on ';', and each piece then goes through either the
 * case-keeping filter or the lowercasing filter.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.InputScheme

object PinyinEditBuffer {
    fun supports(schema: String): Boolean =
        InputProfiles.describe(schema, null, null).capabilities.let {
            it.editablePinyin || it.editableStrokeCode
        }

    fun isStrokeCode(schema: String): Boolean =
        InputProfiles.describe(schema, null, null).capabilities.editableStrokeCode

    fun keepsCase(schema: String): Boolean =
        InputProfiles.describe(schema, null, null).capabilities.caseSensitiveCode

    fun keepsSemicolon(schema: String): Boolean = InputProfiles.describe(schema, null, null).scheme == InputScheme.DOUBLE_PINYIN

    /**
     * Collapses each run of apostrophes into one. The new caret is the result's length after every
     * character before the old caret has been handled; for example, "a''b" with caret 3 gives
     * "a'b" with caret 2, and caret 0 stays 0.
     */
    fun mergeSeparators(text: String, caret: Int): Pair<String, Int> {
        val result = StringBuilder()
        var nextCaret = 0
        text.forEachIndexed { index, char ->
            if (char != '\'' || result.lastOrNull() != '\'') result.append(char)
            if (index < caret) nextCaret = result.length
        }
        return result.toString() to nextCaret
    }

    // Strips the leading separators and moves the caret back by the same amount.
    fun dropLeadingSeparators(text: String, caret: Int): Pair<String, Int> {
        // When there is no leading apostrophe, the original pair comes back unchanged. The caret
        // is clamped at 0, so a caret inside the removed run moves to the start: "''ab" with caret
        // 1 gives "ab" with caret 0.
        val removed = text.takeWhile { it == '\'' }.length.takeIf { it > 0 } ?: return text to caret
        return text.drop(removed) to (caret - removed).coerceAtLeast(0)
    }

    fun normalized(text: String, keepCase: Boolean): String = if (keepCase) {
        // Spaces become apostrophes, and only ASCII letters of either case and apostrophes
        // survive. Unlike the lowercasing path, 'ü' is dropped here rather than mapped to 'v'.
        text.replace(' ', '\'').filter { it in 'a'..'z' || it in 'A'..'Z' || it == '\'' }
    } else {
        normalized(text)
    }

    /**
     * Same as the lowercasing filter, but it also keeps the keypad digits 2 through 9.
     */
    fun normalizedT9(text: String): String = text
        .lowercase()
        .replace('ü', 'v')
        .replace(' ', '\'')
        .filter { it in 'a'..'z' || it in '2'..'9' || it == '\'' }

    fun normalized(text: String): String = text
        .lowercase()
        .replace('ü', 'v')
        .replace(' ', '\'')
        .filter { it in 'a'..'z' || it == '\'' }

    fun normalized(text: String, keepCase: Boolean, keepSemicolon: Boolean): String =
        if (keepSemicolon) {
            // Each segment is filtered on its own and then rejoined, so ';' survives even though
            // both filters would drop it; for example, "nI;ab" with keepCase false gives "ni;ab".
            text.split(';').joinToString(";") { normalized(it, keepCase) }
        } else {
            normalized(text, keepCase)
        }

    fun normalized(
        text: String,
        keepCase: Boolean,
        keepSemicolon: Boolean,
        keepWildcard: Boolean,
    ): String =
        if (keepWildcard) {
            // Outermost layer: '*' is kept the same way, by splitting, normalizing each piece and
            // rejoining.
            text.split('*').joinToString("*") { normalized(it, keepCase, keepSemicolon) }
        } else {
            normalized(text, keepCase, keepSemicolon)
        }
}
