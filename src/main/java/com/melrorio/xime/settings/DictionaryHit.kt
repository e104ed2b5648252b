/*
 * Pairs a word with its code list and a source string.
 */
package com.melrorio.xime.settings

data class DictionaryHit(val source: String, val word: String, val codes: List<String>)
