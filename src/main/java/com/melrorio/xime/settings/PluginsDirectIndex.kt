package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The store's plugin index (and the bundled one in assets). */
@Serializable
data class PluginsDirectIndex(
    @SerialName("index_version") val indexVersion: Int = 1,
    @SerialName("updated_at") val updatedAt: String = "",
    val plugins: List<MarketPlugin> = emptyList(),
)
