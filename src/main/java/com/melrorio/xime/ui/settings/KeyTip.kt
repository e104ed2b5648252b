/*
 * Holds one tip as two strings plus string pairs, empty by default.
 */
package com.melrorio.xime.ui.settings

data class KeyTip(
    val how: String,
    val what: String,
    val jumps: List<Pair<String, String>> = emptyList(),
)
