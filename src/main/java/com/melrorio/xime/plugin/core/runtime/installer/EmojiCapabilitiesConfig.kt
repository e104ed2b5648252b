/*
 * Holds a manifest's emoji options, each taking its default when absent.
 */
package com.melrorio.xime.plugin.core.runtime.installer

import kotlinx.serialization.Serializable

@Serializable
data class EmojiCapabilitiesConfig(
    val supportsSearch: Boolean = false,
    val columns: Int? = null,
    val itemHeightDp: Int? = null,
)
