/*
 * Converts space-separated pinyin readings into double-pinyin codes, and checks typed T9 digits or
 * letters against those codes. doublePinyinReading looks the scheme up and either uses its
 * per-syllable code table or falls back to flypyReading, which runs each syllable through
 * flypySyllable's regex rewrites and character substitution. t9DoublePinyinKeys joins the scheme
 * codes of every syllable into one letter string and walks the raw input along it, two letters per
 * syllable.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.DoublePinyinSchemes

private const val CIRCLED = ""
private const val KEYS = ""
private const val T9_KEYS = ""
private const val T9_LETTERS = "abcdefghijklmnopqrstuvwxyz"

/**
 * The regexes are applied in list order to the whole syllable, so each rule sees the output of the
 * rules before it.
 */
private val FLYPY_RULES = listOf(
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
    "" to "",
).map { (pattern, repl) -> Regex(pattern) to repl }

/** Double-pinyin reading using the given scheme's code table; Flypy is used when the scheme is unknown or Flypy. */
fun doublePinyinReading(reading: String, schemaId: String): String {
    val scheme = DoublePinyinSchemes.find(schemaId)
    if (scheme == null || scheme.id == DoublePinyinScheme.FLYPY.id) {
        return flypyReading(reading)
    }
    // A syllable the scheme has no code for is kept unchanged rather than dropped.
    return reading.trim().split(' ').filter { it.isNotEmpty() }.joinToString(" ") { syllable ->
        scheme.code(syllable.lowercase().replace('ü', 'v')) ?: syllable
    }
}

/** Flypy reading of a space-separated pinyin reading. */
fun flypyReading(reading: String): String =
    reading.trim().split(' ').filter { it.isNotEmpty() }.joinToString(" ") {
        flypySyllable(it)
    }

fun flypySyllable(syllable: String): String {
    var value = syllable.lowercase()
    value = value.replace('ü', 'v')
    FLYPY_RULES.forEach { (pattern, repl) -> value = pattern.replace(value, repl) }
    return value.map {
        // A character found in KEYS is replaced by the character at the same index in CIRCLED; any
        // other character passes through.
        val index = KEYS.indexOf(it)
        if (index >= 0) CIRCLED[index] else it
    }.joinToString("")
}

/** Matches the typed T9 [raw] input against the double-pinyin codes of [spelling] and
 *  returns the matched letters in pairs separated by spaces, or null on any mismatch. */
fun t9DoublePinyinKeys(raw: String, spelling: String, scheme: DoublePinyinScheme): String? {
    val syllables = spelling.trim().split(' ').filter { it.isNotEmpty() }
    if (syllables.isEmpty()) return null
    val codes = syllables.map { scheme.code(it.lowercase().replace('ü', 'v')) }
    // One uncodable syllable makes the whole match fail.
    if (codes.any { it == null }) return null
    val joined = codes.joinToString("")
    val typed = buildString {
        var index = 0
        for (char in raw) {
            if (char == ' ' || char == '\'') {
                // A separator is accepted only after a whole two-letter code; after an odd count
                // of letters the input is rejected.
                if (index % 2 != 0) return null
                continue
            }
            val letter = joined.getOrNull(index) ?: return null
            if (char.isDigit()) {
                val position = T9_LETTERS.indexOf(letter)
                // A digit must equal the T9 key at the expected letter's alphabet position.
                if (position < 0 || T9_KEYS[position] != char) return null
            } else if (char.lowercaseChar() != letter) {
                return null
            }
            // A space goes before each new pair, so four matched letters come out as "ab cd".
            if (index > 0 && index % 2 == 0) append(' ')
            append(letter)
            index++
        }
    }
    // Input that is empty or holds only separators yields null.
    return typed.takeIf { it.isNotEmpty() }
}
