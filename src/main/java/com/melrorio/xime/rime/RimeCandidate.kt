/*
 * Holds one candidate's text and comment; learned and correction are optional.
 */
package com.melrorio.xime.rime

data class RimeCandidate(
    val text: String,
    val comment: String,
    val learned: Boolean = false,
    val correction: String = "",
)
