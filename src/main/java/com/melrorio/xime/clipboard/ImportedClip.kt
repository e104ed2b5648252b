package com.melrorio.xime.clipboard

/** A clipboard record imported from another source. */
data class ImportedClip(
    val text: String,
    val pinned: Boolean,
    val code: String,
    val timestamp: Long,
    val group: String?,
)
