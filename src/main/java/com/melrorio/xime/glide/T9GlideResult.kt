/*
 * Holds a digit string together with lists of alternatives and codes.
 */
package com.melrorio.xime.glide

data class T9GlideResult(
    val digits: String,
    val alternatives: List<String>,
    val codes: List<String>,
)
