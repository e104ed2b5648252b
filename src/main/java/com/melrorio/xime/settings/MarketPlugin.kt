/*
 * Describes one store plugin as decoded from the index. Every field has a default, so entries
 * missing keys still decode.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A plugin offered by the store's `plugins/index.yaml`; its versions newest first. */
@Serializable
data class MarketPlugin(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val author: String = "",
    @SerialName("type") val pluginType: String = "",
    val core: Boolean = false,
    @SerialName("app_version") val appVersion: String = "",
    @SerialName("current_version") val currentVersion: String = "",
    val versions: List<PluginVersion> = emptyList(),
) {
    /**
     * Picks the version equal to currentVersion, else the first listed; it gives null only when
     * versions is empty.
     */
    fun resolvedVersion(): PluginVersion? = versions.firstOrNull { it.version == currentVersion } ?: versions.firstOrNull()
}
