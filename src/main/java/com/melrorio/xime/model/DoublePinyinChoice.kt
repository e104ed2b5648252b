/*
 * Immutable data holder of three strings and two flags, where lettersOnly defaults to false.
 */
package com.melrorio.xime.model

data class DoublePinyinChoice(
    val id: String,
    val name: String,
    val example: String,
    val builtin: Boolean,
    val lettersOnly: Boolean = false,
)
