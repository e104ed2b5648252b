/*
 * Groups a list of schemes with a source and an update time string.
 */
package com.melrorio.xime.settings

data class SchemesFetch(
    val schemes: ArrayList<String>,
    val source: String,
    val updatedAt: String,
)
