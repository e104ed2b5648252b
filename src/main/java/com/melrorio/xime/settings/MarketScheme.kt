package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Rime scheme offered by the store's `schemes/index.yaml`; its versions newest first. */
@Serializable
data class MarketScheme(
    val id: String = "",
    val name: String = "",
    val author: String = "",
    val description: String = "",
    val tags: List<String> = emptyList(),
    @SerialName("current_version") val currentVersion: String = "",
    @SerialName("app_version") val appVersion: String = "",
    val versions: List<SchemeVersion> = emptyList(),
) {
    /** The current version when listed, else the first. */
    fun resolvedVersion(): SchemeVersion? = versions.firstOrNull { it.version == currentVersion } ?: versions.firstOrNull()
}

/** The store's scheme index. */
@Serializable
data class SchemesMarketIndex(
    @SerialName("index_version") val indexVersion: Int = 1,
    @SerialName("updated_at") val updatedAt: String = "",
    val schemes: List<MarketScheme> = emptyList(),
)
