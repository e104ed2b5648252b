/*
 * Top-level settings decoded by kotlinx.serialization; each section is nullable and stays null
 * when its key is absent.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

/**
 * The store_index key decodes into newerIndex, which uses the same XimeIndexConfig shape as
 * xime_index.
 */
@Serializable
data class XimeConfig(
    @kotlinx.serialization.SerialName("xime_index")
    val ximeIndex: XimeIndexConfig? = null,
    @kotlinx.serialization.SerialName("color_schemes")
    val colorSchemes: Map<String, ColorSchemeEntry>? = null,
    @kotlinx.serialization.SerialName("style")
    val style: StyleConfig? = null,
    @kotlinx.serialization.SerialName("metadata")
    val metadata: MetadataConfig? = null,
    @kotlinx.serialization.SerialName("store_index")
    val newerIndex: XimeIndexConfig? = null,
)
