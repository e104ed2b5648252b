package com.melrorio.xime.settings

/** The outcome of fetching or installing a market scheme. sha256Status: null when unchecked. */
data class InstallResult(
    val success: Boolean,
    val failureReason: String? = null,
    val sha256Status: Boolean? = null,
    val unresolvedDeps: List<String> = emptyList(),
    val schemaIds: List<String> = emptyList(),
)
