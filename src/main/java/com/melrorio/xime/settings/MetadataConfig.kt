/*
 * Describes the app metadata block of a settings export, with snake_case JSON keys and defaults
 * used for any field absent when decoding.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MetadataConfig(
    @SerialName("app_name") val appName: String = "CyIME",
    @SerialName("app_version") val appVersion: String = "",
    val platform: String = "android",
    @SerialName("config_version") val configVersion: Int = 1,
    val generator: String = "",
    @SerialName("modified_time") val modifiedTime: String = ""
)
