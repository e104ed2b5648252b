/*
 * Serializable word, code and weight entry; the patterns match 1–32 CJK ideographs and
 * space-separated lowercase codes of 1–8 letters.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

@Serializable
data class CellMainWord(
    val word: String,
    val code: String,
    val weight: Int,
) {
    companion object {
        val words = Regex("[\\u3400-\\u4DBF\\u4E00-\\u9FFF]{1,32}")
        val codes = Regex("[a-z]{1,8}( [a-z]{1,8})*")
    }
}
