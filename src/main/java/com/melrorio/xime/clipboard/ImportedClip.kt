package com.melrorio.xime.clipboard

/** A clipboard record imported from another source. */
data class ImportedClip(
    val text: String,
    @JvmField val pinned: Boolean,
    val code: String,
    val timestamp: Long,
    @JvmField val group: String?,
)
