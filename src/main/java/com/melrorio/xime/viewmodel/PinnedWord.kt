/*
 * Immutable value holding a code string, a word and an integer place.
 */
package com.melrorio.xime.viewmodel

data class PinnedWord(
    val code: String,
    val word: String,
    val place: Int,
)
