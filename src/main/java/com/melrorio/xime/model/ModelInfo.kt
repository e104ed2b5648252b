package com.melrorio.xime.model

/**
 * A model with its display information and versions.
 */
data class ModelInfo @JvmOverloads constructor(
    val id: String,
    val name: String,
    val description: String,
    val category: ModelCategory,
    val versions: List<ModelVersion>,
    val size: String = "",
) {
    /** Versions that are not [retired][ModelVersion.retired]. */
    val downloadableVersions: List<ModelVersion>
        get() = versions.filterNot { it.retired }

    /** This model's file list from its resolved version, or empty when it has none. */
    val files: List<ModelFile>
        get() = resolvedVersion()?.files ?: emptyList()

    /** The first of [versions], or null when there is none. */
    fun resolvedVersion(): ModelVersion? = versions.firstOrNull()
}
