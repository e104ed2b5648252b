/*
 * Pairs a word with its pinyin code; validate throws unless both match their patterns and the
 * syllable count equals the character count.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

@Serializable
data class CellPinyinWord(val word: String, val code: String) {
    fun validate() {
        // one space-separated syllable per character
        if (word.matches(words) && code.matches(codes) && code.count { it == ' ' } + 1 == word.length) return
        throw IllegalArgumentException("词条文字或拼音格式有误")
    }

    companion object {
        /**
         * 2 to 32 characters, each from CJK Extension A or the main CJK ideograph block; syllables
         * are 1 to 8 lowercase letters.
         */
        val words = Regex("[\u3400-\u4DBF\u4E00-\u9FFF]{2,32}")
        val codes = Regex("[a-z]{1,8}( [a-z]{1,8})*")
    }
}
