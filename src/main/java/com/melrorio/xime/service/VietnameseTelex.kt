package com.melrorio.xime.service

/**
 * Vietnamese telex: a syllable typed so far is parsed into letters and a tone, checked against the
 * initials, vowel nuclei and finals a syllable may have, and spelled with its tone mark. The tone
 * marks are in the order of the telex tone keys s, f, r, x, j.
 */
object VietnameseTelex {
    /** One letter of a syllable ([char] lowercase, with its shape mark) and whether it was typed upper case. */
    data class Letter(val char: Char, val upper: Boolean)

    /** A syllable as typed: its letters and its tone (an index of [TONE_MARKS], -1 for none). */
    class Syllable(val letters: List<Letter>, val tone: Int) {
        fun hasVowel(): Boolean = letters.any { it.char in "aăâeêioôơuưy" }
    }

    /** Sắc, huyền, hỏi, ngã, nặng: the combining marks of the tone keys s, f, r, x, j. */
    const val TONE_MARKS = "\u0301\u0300\u0309\u0303\u0323"

    val INITIALS = setOf(
        "", "b", "c", "ch", "d", "đ", "g", "gh", "gi", "h", "k", "kh", "l", "m", "n", "ng", "ngh",
        "nh", "p", "ph", "q", "qu", "r", "s", "t", "th", "tr", "v", "x",
    )

    /** The consonant finals (a final i, o, u or y belongs to the vowel nucleus). */
    val FINALS = setOf("", "c", "ch", "m", "n", "ng", "nh", "p", "t")

    /** Finals that take only the sắc and nặng tones. */
    val STOP_FINALS = setOf("c", "ch", "p", "t")

    /** Vowel nuclei a syllable may end with. */
    val OPEN = setOf(
        "a", "e", "ê", "i", "o", "ô", "ơ", "u", "ư", "y", "ai", "ao", "au", "ay", "âu", "ây", "eo",
        "êu", "ia", "iu", "iêu", "oa", "oai", "oao", "oay", "oe", "oeo", "oi", "ôi", "ơi", "ua", "uây",
        "uê", "ui", "uôi", "uơ", "uy", "uya", "uyu", "ưa", "ưi", "ưu", "ươi", "ươu", "ya", "yêu",
    )

    /** Vowel nuclei a consonant final may follow. */
    val CLOSED = setOf(
        "a", "ă", "â", "e", "ê", "i", "o", "ô", "ơ", "u", "ư", "y", "iê", "oa", "oă", "oe", "oo",
        "uâ", "uê", "uô", "uy", "uyê", "ươ", "yê",
    )

    /** The shape marks telex takes off again: the plain letter of each shaped one. */
    val UNSHAPE = mapOf('ă' to 'a', 'â' to 'a', 'ê' to 'e', 'ô' to 'o', 'ơ' to 'o', 'ư' to 'u', 'đ' to 'd')

    val OPEN_SKELETONS = OPEN.map { unshape(it) }.toSet()
    val CLOSED_SKELETONS = CLOSED.map { unshape(it) }.toSet()

    /** The circumflex a doubled a, e or o puts on. */
    val HAT = mapOf('a' to 'â', 'e' to 'ê', 'o' to 'ô')

    /** What a second w takes the horn or breve off. */
    val HORN_UNDO = mapOf('ư' to 'u', 'ơ' to 'o', 'ă' to 'a')

    /** Whether the vowel cluster is a known open or closed nucleus for its final. */
    fun validNucleus(word: List<Letter>): Boolean {
        val (_, vowels, final) = parts(word) ?: return false
        if (final.isNotEmpty()) return vowels in CLOSED
        return vowels in OPEN || vowels in CLOSED
    }

    fun nucleus(word: List<Letter>): Pair<Int, Int>? {
        val vowels = "aăâeêioôơuưy"
        var first = word.indexOfFirst { it.char in vowels }
        if (first < 0) return null
        // in qu- and gi- the u/i belongs to the initial when another vowel follows
        if (first == 1 && word.size > 2 && word[2].char in vowels &&
            (word[0].char == 'q' && word[1].char == 'u' || word[0].char == 'g' && word[1].char == 'i')) {
            // Example: in "qua" the nucleus is "a", not "ua".
            first = 2
        }
        var last = first
        // last ends one past the final vowel, so the pair is a half-open range.
        while (last < word.size && word[last].char in vowels) last++
        return first to last
    }

    fun parse(host: String): Syllable? {
        if (host.isEmpty()) return null
        val word = ArrayList<Letter>(host.length)
        var tone = -1
        host.forEach { typed ->
            val plain = StringBuilder(2)
            java.text.Normalizer.normalize(typed.toString(), java.text.Normalizer.Form.NFD).forEach { decomposed ->
                val i = TONE_MARKS.indexOf(decomposed)
                if (i < 0) plain.append(decomposed) else {
                    // A second tone mark anywhere in host rejects the whole word.
                    if (tone >= 0) return null
                    tone = i
                }
            }
            val kept = java.text.Normalizer.normalize(plain, java.text.Normalizer.Form.NFC)
            // A character that does not reduce to exactly one letter once its tone mark is removed
            // cannot be a Telex letter.
            if (kept.length != 1) return null
            val base = kept[0].lowercaseChar()
            if ((base !in 'a'..'z') && base !in "ăâêôơưđ") return null
            word += Letter(base, kept[0].isUpperCase())
        }
        // A tone needs a vowel to sit on.
        if (tone >= 0 && (word.isEmpty() || word.none { it.char in "aăâeêioôơuưy" })) return null
        return Syllable(word, tone)
    }

    /** Initial, vowel nucleus and final of the word, or null when it has no vowel. */
    fun parts(word: List<Letter>): Triple<String, String, String>? {
        val (start, end) = nucleus(word) ?: return null
        val text = word.map { it.char }.joinToString("")
        return Triple(text.substring(0, start), text.substring(start, end), text.substring(end))
    }

    /** Whether the letters are, or can still grow into, a syllable that may carry `tone`. */
    fun plausible(tone: Int, word: List<Letter>): Boolean {
        val host = word.joinToString("") { it.char.toString() }
        val spoken = parts(word)
        if (spoken == null) {
            // No vowel yet: the letters only have to begin some initial.
            val shape = unshape(host)
            if (INITIALS.none { unshape(it).startsWith(shape) }) return false
        } else {
            val (base, guts, final) = spoken
            if (base !in INITIALS) return false
            // A final that is only the start of a valid final is accepted, since the word may
            // still grow.
            if (final !in FINALS && FINALS.none { it.startsWith(final) }) return false
            val skeleton = unshape(guts)
            if (final.isEmpty()) {
                if (skeleton !in OPEN_SKELETONS && skeleton !in CLOSED_SKELETONS) return false
            } else if (skeleton !in CLOSED_SKELETONS) return false
            // Stop finals cannot take tones 1 to 3.
            if (final in STOP_FINALS && tone in 1..<4) return false
        }
        return true
    }

    /** Spells the letters, placing the tone mark on the nucleus vowel. */
    fun render(tone: Int, word: List<Letter>): String {
        var target = -1
        if (tone >= 0) {
            val (start, end) = nucleus(word) ?: (-1 to -1)
            if (start >= 0) {
                // A vowel with a shape mark always takes the tone, the last one if there are
                // several. Otherwise a single vowel takes it, a vowel run before a final takes it
                // on its last vowel, three vowels take it on the middle one, and anything else
                // takes it on the first.
                target = (start until end)
                    .filter { word[it].char in "âăêôơư" }.lastOrNull()
                    ?: when {
                        end - start == 1 -> start
                        end < word.size -> end - 1
                        end - start == 3 -> start + 1
                        else -> start
                    }
            }
        }
        return StringBuilder().apply {
            word.forEachIndexed { slot, source ->
                val glyph = if (source.upper) source.char.uppercaseChar() else source.char
                if (slot == target) append(java.text.Normalizer.normalize("$glyph${TONE_MARKS[tone]}", java.text.Normalizer.Form.NFC))
                else append(glyph)
            }
        }.toString()
    }

    fun unshape(host: String): String = buildString { host.forEach { append(UNSHAPE[it] ?: it) } }
}
