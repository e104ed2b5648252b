package com.melrorio.xime.plugin.core.api

/**
 * A single remote backup entry.
 *
 * @param id Identifier of the backup.
 * @param name Human-readable display name.
 * @param createdAt Creation timestamp; `0` if unknown.
 * @param size File size in bytes; `-1` if unknown.
 */
data class RemoteBackupEntry(
    val id: String,
    val name: String,
    val createdAt: Long = 0L,
    val size: Long = -1L,
)
