/*
 * Holds optional style settings decoded with kotlinx.serialization from snake_case keys; every
 * field defaults to null so missing keys still decode, and the color scheme goes through its own
 * serializer.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StyleConfig(
    @SerialName("color_scheme") @Serializable(with = ColorSchemeModeConfigSerializer::class) val colorScheme: ColorSchemeModeConfig? = null,
    @SerialName("dark_mode") val darkMode: Int? = null,
    @SerialName("key_font") val keyFont: String? = null,
    @SerialName("key_label_font") val keyLabelFont: String? = null,
    @SerialName("candidate_font") val candidateFont: String? = null,
    @SerialName("comment_font") val commentFont: String? = null,
)
