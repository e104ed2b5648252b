/*
 * Pairs a character string with a flag saying whether it has SVG.
 */
package com.melrorio.xime.util

data class CharInfo(
    val char: String,
    val hasSvg: Boolean,
)
