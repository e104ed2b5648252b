/*
 * Holds an entry's id and text as a small pair, separate from the full ClipboardEntry row.
 */
package com.melrorio.xime.clipboard.db

data class SearchKeySource(
    val id: Long,
    val text: String,
)
