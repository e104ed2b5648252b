/*
 * Reports a directory install's outcome; only success is required, and every other field defaults
 * to empty or null, so a failure can carry just a reason.
 */
package com.melrorio.xime.settings

data class InstallFromDirResult(
    val success: Boolean,
    val conflicts: List<String> = emptyList(),
    val newSchemaIds: List<String> = emptyList(),
    val unresolvedDeps: List<String> = emptyList(),
    val failureReason: String? = null,
    val parseFailures: List<String> = emptyList(),
    val resourcesOnly: Boolean = false,
    val keptExistingFiles: List<String> = emptyList()
)
