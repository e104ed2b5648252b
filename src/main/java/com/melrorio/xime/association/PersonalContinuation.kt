/*
 * Holds a context string, one continuation text and its count.
 */
package com.melrorio.xime.association

internal data class PersonalContinuation(
    val context: String,
    val text: String,
    val count: Int,
)
