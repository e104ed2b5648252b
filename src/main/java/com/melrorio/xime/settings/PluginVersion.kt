package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One version of a market plugin: its package addresses and the package's SHA-256. */
@Serializable
data class PluginVersion(
    val version: String = "",
    val date: String = "",
    val changelog: String = "",
    @SerialName("download_urls") val downloadUrls: List<DownloadItem> = emptyList(),
    val sha256: String = "",
    val size: String = "",
)
