/*
 * Immutable snapshot of T9 preedit text, candidates, comments and composing flag.
 */
package com.melrorio.xime.rime

data class T9DisplayState(
    val displayText: String,
    val displayCandidates: List<String>,
    val displayComments: List<String>,
    val isComposing: Boolean
)
