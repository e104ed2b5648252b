/*
 * Converts a string made only of punctuation and symbols between half-width and full-width forms,
 * character by character. Any other string is returned unchanged. isLiteralPunctuation decides
 * which characters qualify.
 */
@file:JvmName("PunctuationWidth")

package com.melrorio.xime.util

/** Character categories treated as literal punctuation. */
private val LITERAL_PUNCTUATION_TYPES =
	setOf(
		CharCategory.DASH_PUNCTUATION,
		CharCategory.START_PUNCTUATION,
		CharCategory.END_PUNCTUATION,
		CharCategory.CONNECTOR_PUNCTUATION,
		CharCategory.OTHER_PUNCTUATION,
		CharCategory.MATH_SYMBOL,
		CharCategory.CURRENCY_SYMBOL,
		CharCategory.MODIFIER_SYMBOL,
		CharCategory.OTHER_SYMBOL,
		CharCategory.INITIAL_QUOTE_PUNCTUATION,
		CharCategory.FINAL_QUOTE_PUNCTUATION,
	)

/**
 * True only for a one-character string whose category is in the set, so "" and "!!" both give
 * false.
 */
internal fun isLiteralPunctuation(literal: String): Boolean =
	literal.singleOrNull()?.let { it.category in LITERAL_PUNCTUATION_TYPES } == true

internal fun punctuationWidth(raw: String, fullWidth: Boolean, ideographicComma: Boolean): String {
	if (raw.isEmpty()) return raw
	// One non-punctuation character keeps the whole string as typed; for example, "a," stays "a,".
	if (raw.any { !isLiteralPunctuation(it.toString()) }) return raw
	return buildString {
		for (ch in raw) {
			append(
				if (fullWidth) {
					// Comma and period match before the range, so they get ideographic forms;
					// other ASCII '!'..'~' shift by 0xFEE0, so '!' (0x21) becomes U+FF01.
					when (ch) {
						',' -> if (ideographicComma) '\u3001' else '\uff0c'
						'.', '\uff61' -> '\u3002'
						'\uff64' -> '\u3001'
						'\uff62' -> '\u300c'
						'\uff63' -> '\u300d'
						'\uff65' -> '\u30fb'
						in '!'..'~' -> ch + 0xFEE0
						else -> ch
					}
				} else {
					// Full-width U+FF01..U+FF5E shift back by 0xFEE0, and CJK quotes and brackets
					// fold to ASCII ones.
					when (ch) {
						'\u3002', '\uff61' -> '.'
						'\u3001', '\uff64' -> ','
						'\u30fb' -> '\uff65'
						'\u201c', '\u201d', '\u300c', '\u300d', '\u300e', '\u300f', '\uff62', '\uff63' -> '"'
						'\u2018', '\u2019' -> '\''
						'\u3010', '\u3014' -> '['
						'\u3011', '\u3015' -> ']'
						'\u300a', '\u3008' -> '<'
						'\u300b', '\u3009' -> '>'
						in '\uff01'..'\uff5e' -> ch - 0xFEE0
						else -> ch
					}
				}
			)
		}
	}
}
