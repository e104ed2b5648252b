/*
 * Serializable scheme version record where missing fields default to empty, and downloadUrls is
 * stored under the key downloadUrl.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SchemeVersion(
    val version: String = "",
    val date: String = "",
    val changelog: String = "",
    @SerialName("downloadUrl")
    val downloadUrls: List<String> = emptyList(),
    val size: String = "",
    val sha256: String = "",
)
