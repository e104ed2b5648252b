/*
 * Builds Hangul syllable blocks from jamo typed one at a time. input keeps the keys of the current
 * block and asks compose whether those keys plus the new jamo still form one block. If they don't,
 * input returns the finished text to commit and starts a new block. syllable turns the chosen
 * parts into one precomposed character.
 */
package com.melrorio.xime.service

internal class HangulComposer {

    private val keys = mutableListOf<Char>()

    @Volatile var composing: String = ""
        private set

    fun input(c: Char): String {
        require(
            c in "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ" ||
                c in "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅛㅜㅠㅡㅣ",
        ) { "not a hangul letter: $c" }
        // The block keeps growing while it stays valid: ㄱ, ㅏ, ㄴ show 가 and then 간, with nothing
        // committed.
        val block = compose(keys + c)
        if (block != null) {
            keys += c
            composing = block
            return ""
        }
        // A vowel after a final consonant moves that consonant into a new block: ㄱㅏㄴ plus ㅏ
        // commits 가 and composes 나, and ㄱㅏㄹㄱ plus ㅏ commits 갈 and composes 가.
        if (c in "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅛㅜㅠㅡㅣ" &&
            keys.size >= 3 && keys.last() in "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ"
        ) {
            val last = keys.last()
            val pre = compose((keys.dropLast(1) + last).dropLast(1)) ?: ""
            keys.clear(); keys += last; keys += c
            composing = compose(keys) ?: ""
            return pre
        }
        // Otherwise the whole current block is committed and c alone starts the next one.
        val pre = composing
        keys.clear(); keys += c
        composing = c.toString()
        return pre
    }

    /** Forgets the block: the next jamo starts a new one. */
    fun reset() {
        keys.clear()
        composing = ""
    }

    companion object {
        /** Whether [c] is a jamo of the keyboard ([input] takes it). */
        fun isJamo(c: Char): Boolean = c in "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ" || c in "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅛㅜㅠㅡㅣ"

        val COMPOUND_VOWELS = mapOf(
            "ㅗㅏ" to 'ㅘ', "ㅗㅐ" to 'ㅙ', "ㅗㅣ" to 'ㅚ',
            "ㅜㅓ" to 'ㅝ', "ㅜㅔ" to 'ㅞ', "ㅜㅣ" to 'ㅟ', "ㅡㅣ" to 'ㅢ',
        )
        val COMPOUND_FINALS = mapOf(
            "ㄱㅅ" to 'ㄳ', "ㄴㅈ" to 'ㄵ', "ㄴㅎ" to 'ㄶ',
            "ㄹㄱ" to 'ㄺ', "ㄹㅁ" to 'ㄻ', "ㄹㅂ" to 'ㄼ', "ㄹㅅ" to 'ㄽ',
            "ㄹㅌ" to 'ㄾ', "ㄹㅍ" to 'ㄿ', "ㄹㅎ" to 'ㅀ', "ㅂㅅ" to 'ㅄ',
        )
        val SHIFTED = mapOf(
            'ㅂ' to 'ㅃ', 'ㅈ' to 'ㅉ', 'ㄷ' to 'ㄸ', 'ㄱ' to 'ㄲ',
            'ㅅ' to 'ㅆ', 'ㅐ' to 'ㅒ', 'ㅔ' to 'ㅖ',
        )
    }
}

// Composes the keys into one syllable block, or returns null if they don't form one.
private fun compose(k: List<Char>): String? {
    if (k.isEmpty() || k[0] !in "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ") return null
    if (k.size == 1) return k[0].toString()
    if (k[1] !in "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅛㅜㅠㅡㅣ") return null
    val compoundVowel = if (k.size >= 3) HangulComposer.COMPOUND_VOWELS[k[1].toString() + k[2]] else null
    val v = compoundVowel ?: k[1]
    // The tail after the vowel may be empty, one allowed final (ㄸ, ㅃ and ㅉ are excluded) or a pair
    // found in COMPOUND_FINALS; a longer tail fails.
    val tail = k.drop(if (compoundVowel != null) 3 else 2)
    if (tail.isEmpty()) return syllable(k[0], v, null)
    val f = when (tail.size) {
        1 -> tail[0].takeIf { it in "ㄱㄲㄴㄷㄹㅁㅂㅅㅆㅇㅈㅊㅋㅌㅍㅎ" }
        2 -> HangulComposer.COMPOUND_FINALS[tail[0].toString() + tail[1]]
        else -> null
    } ?: return null
    return syllable(k[0], v, f)
}

private fun syllable(choseong: Char, jungseong: Char, jongseong: Char?): String {
    val l = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ".indexOf(choseong)
    val vIdx = jungseong.code - 'ㅏ'.code
    val t = jongseong?.let { "ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ".indexOf(it) + 1 } ?: 0
    // This is the Unicode syllable formula. Example: 간 is ㄱ (0) and ㅏ (0), with ㄴ at index 3 plus
    // 1, giving 0xAC04.
    return 0xac00.plus((l * 21 + vIdx) * 28 + t).toChar().toString()
}
