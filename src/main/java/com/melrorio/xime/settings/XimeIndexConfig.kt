/*
 * Index settings where a missing base_urls key falls back to CYIME_STORE_BASE_URLS.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.Serializable

@Serializable
data class XimeIndexConfig(
    @kotlinx.serialization.SerialName("base_urls")
    val baseUrls: List<String> = CYIME_STORE_BASE_URLS,
)
