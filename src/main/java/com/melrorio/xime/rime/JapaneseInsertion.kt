/*
 * Bundles an input string with a caret position and pending text.
 */
package com.melrorio.xime.rime

data class JapaneseInsertion(
    val input: String,
    val caret: Int,
    val pending: String,
)
