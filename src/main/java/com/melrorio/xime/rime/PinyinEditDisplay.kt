package com.melrorio.xime.rime

/**
 * How typed code keys ([raw]) show in the preedit editor ([text]): [surface] as Rime spells it
 * when there is one, else the keys themselves. Separators (space, apostrophe) in the surface that
 * were not typed take no key, so offsets are mapped key by key between the two.
 */
class PinyinEditDisplay(
    val raw: String,
    surface: String,
    val t9Context: Boolean = false,
    val isMerged14: Boolean = false,
    val groups: List<String> = emptyList(),
) {
    /** The editable [tailText], after the code still being converted ([activeCodeText]). */
    constructor(
        renderT9Slices: Boolean,
        tailText: String,
        activeCodeText: String,
        useMergedGroups: Boolean,
        mergedGroups: List<String>,
    ) : this(tailText, tailText, renderT9Slices, useMergedGroups, mergedGroups) {
        this.activeCodeText = activeCodeText
    }

    var activeCodeText: String = ""
        private set

    val text: String = surface.ifEmpty { raw }

    // ends[i]: the offset in text right after raw key i shows.
    private val ends: IntArray = IntArray(raw.length).also { ends ->
        var j = 0
        for (i in raw.indices) {
            while (j < text.length && text[j] in SEPARATORS && raw[i] != text[j]) j++
            if (j < text.length) j++
            ends[i] = j
        }
    }

    /** The offset in [text] right after the first [rawOffset] keys. */
    fun displayOffset(rawOffset: Int): Int = rawOffset.coerceIn(0, raw.length).let { if (it == 0) 0 else ends[it - 1] }

    /** How many keys stand before [displayOffset] in [text]. */
    fun rawOffset(displayOffset: Int): Int {
        val offset = displayOffset.coerceIn(0, text.length)
        return ends.count { it <= offset }
    }

    companion object {
        /** Edit replies: the session went stale, or Rime could not be edited or read. */
        const val STATUS_STALE = 1
        const val STATUS_RIME_UNAVAILABLE = 2
        private const val SEPARATORS = " '"
    }
}

/** How many code keys (not separators) stand in [input] before [offset]. */
fun codeKeysBefore(input: String, offset: Int): Int =
    input.take(offset.coerceIn(0, input.length)).count { it != ' ' && it != '\'' }

/** How many letters of the shown [preedit] stand before [offset] (its separators not counted). */
fun preeditLettersBefore(preedit: String, offset: Int): Int = codeKeysBefore(preedit, offset)

/** The offset in [text] right after its first [keys] code keys. */
fun offsetAfterCodeKeys(text: String, keys: Int): Int {
    if (keys <= 0) return 0
    var seen = 0
    for (i in text.indices) {
        if (text[i] != ' ' && text[i] != '\'' && ++seen == keys) return i + 1
    }
    return text.length
}

/** The offset in this preedit right after its first [letters] letters. */
fun String.offsetAfterPreeditLetters(letters: Int): Int = offsetAfterCodeKeys(this, letters)

/**
 * The caret in [session]'s edit text for [offset] in the [shown] preedit (which starts with the
 * converted text); null when the offset falls in the converted part.
 */
fun editOffset(session: PinyinEditSession, shown: String, offset: Int): Int? {
    val protectedLength = if (shown.startsWith(session.protectedText)) session.protectedText.length else 0
    if (offset < protectedLength) return null
    val keys = codeKeysBefore(shown.drop(protectedLength), offset - protectedLength)
    return offsetAfterCodeKeys(session.text, keys)
}

/**
 * The place in [display] of [offset] in [input], both the same code keys written with other
 * separators (apostrophes, spaces): right after the same number of keys.
 */
fun mapCodeOffset(input: String, display: String, offset: Int): Int =
    offsetAfterCodeKeys(display, codeKeysBefore(input, offset))
