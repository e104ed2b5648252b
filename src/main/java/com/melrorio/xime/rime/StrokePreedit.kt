package com.melrorio.xime.rime

/**
 * Stroke letters and their display glyphs:
 * h -> ⼀, s -> ⼁, p -> ⼃, n -> ⼂, z -> 乛.
 */
private val STROKE_GLYPHS: Map<Char, Char> = mapOf(
    'h' to '\u2F00', 's' to '\u2F01', 'p' to '\u2F03', 'n' to '\u2F02', 'z' to '\u4E5B'
)
/**
 * Glyph values are all distinct, so the reversed map loses no entry.
 */
private val STROKE_LETTERS: Map<Char, Char> = STROKE_GLYPHS.entries.associate { it.value to it.key }

/**
 * Editor text for a stroke code: when [shownPreedit] already displays stroke
 * glyphs, [code] is shown with glyphs as well; otherwise it is returned as is.
 */
fun strokeEditorText(code: String, shownPreedit: String): String =
    if (shownPreedit.any { STROKE_LETTERS.containsKey(it) }) strokeGlyphs(code) else code

/** Maps an ASCII stroke letter sequence to its stroke glyphs. */
fun strokeGlyphs(preedit: String): String =
    preedit.map { STROKE_GLYPHS[it] ?: it }.joinToString("")

/** Maps a stroke-glyph sequence back to its ASCII stroke letters. */
fun strokeLetters(text: String): String =
    text.map { STROKE_LETTERS[it] ?: it }.joinToString("")

/**
 * Splits [shown] into its characters, one per stroke syllable of [code].
 * Returns null unless [code] is a stroke code of at least two non-empty
 * syllables and the character count matches the syllable count.
 */
fun strokeSegmentChars(shown: String, code: String): List<String>? {
    // Only stroke letters and apostrophes qualify; text already shown as glyphs returns null.
    if (code.isEmpty() || code.any { it !in "hspnz'" }) return null
    val syllables = code.split('\'').filter { it.isNotEmpty() }
    // Comparing against the unfiltered split rejects empty syllables, e.g. "hs'" or "h''s".
    if (syllables.size < 2 || syllables.size != code.split('\'').size) return null

    val chars = mutableListOf<String>()
    var index = 0
    while (index < shown.length) {
        // Step by code point so a surrogate pair counts as one character.
        val end = index + Character.charCount(shown.codePointAt(index))
        chars += shown.substring(index, end)
        index = end
    }
    // For "hs'pn" (two syllables), [shown] must hold exactly two code points.
    return chars.takeIf { it.size == syllables.size }
}

/** Returns the exclusive end offset of the segment at [index] in a stroke code. */
fun strokeSegmentEnd(code: String, index: Int): Int =
    (0..index).fold(-1) { start, _ ->
        code.indexOf('\'', start + 1).takeIf { it >= 0 } ?: code.length
    }
