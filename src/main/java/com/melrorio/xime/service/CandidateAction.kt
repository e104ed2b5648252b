package com.melrorio.xime.service

/**
 * Pairs an engine candidate index with the text to commit.
 */
data class CandidateAction(
    val engineIndex: Int,
    val commitText: String,
    val isPrivate: Boolean = false,
    /** Glide input behind this candidate, if any. */
    val glideInput: String? = null,
)
