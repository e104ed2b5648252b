package com.melrorio.xime.model

/**
 * One downloadable version of a model: loose [files], or one [archiveUrl] (tar.bz2/tar.gz/zip)
 * whose [sha256] covers the whole archive and which unpacks into [files].
 */
data class ModelVersion(
    val version: String,
    val releasedAt: String? = null,
    val notes: String? = null,
    val files: List<ModelFile>,
    val archiveUrl: String? = null,
    val size: String = "",
    val sha256: String = "",
    val archiveMirrors: List<String> = emptyList(),
    val retired: Boolean = false,
) {
    /** The catalog's form: nullable texts, and the mask of the arguments it leaves at their defaults (ignored). */
    constructor(
        version: String, releasedAt: String?, notes: String?, files: List<ModelFile>, archiveUrl: String?,
        size: String?, sha256: String?, archiveMirrors: List<String>?, @Suppress("UNUSED_PARAMETER") defaults: Int,
    ) : this(version, releasedAt, notes, files, archiveUrl, size.orEmpty(), sha256.orEmpty(), archiveMirrors.orEmpty())
}
