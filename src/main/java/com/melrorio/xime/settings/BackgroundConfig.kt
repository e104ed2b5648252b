/*
 * Holds background settings decoded with kotlinx.serialization: a type string plus optional
 * colour, gradient, image and overlay values, several with a dark variant; the extension below
 * treats only type image as a custom picture and yields false for a null config.
 */
package com.melrorio.xime.settings

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except type defaults to null, so the JSON may omit any key, and type falls back to
 * solid when absent; snake_case keys such as color_dark map to camelCase properties through
 * SerialName.
 */
@Serializable
data class BackgroundConfig(
    val type: String = "solid",
    val color: Long? = null,
    @SerialName("color_dark") val colorDark: Long? = null,
    val colors: List<Long>? = null,
    @SerialName("colors_dark") val colorsDark: List<Long>? = null,
    val angle: Int? = null,
    val src: String? = null,
    @SerialName("src_dark") val srcDark: String? = null,
    val fit: String? = null,
    val zoom: Float? = null,
    @SerialName("align_x") val alignX: Float? = null,
    @SerialName("align_y") val alignY: Float? = null,
    @SerialName("overlay_alpha") val overlayAlpha: Float? = null,
    @SerialName("overlay_alpha_dark") val overlayAlphaDark: Float? = null,
    @SerialName("overlay_color") val overlayColor: Long? = null,
    @SerialName("overlay_color_dark") val overlayColorDark: Long? = null,
)

/** Whether the background is a picture (the user's own image) rather than a colour or gradient. */
val BackgroundConfig?.isCustomImage: Boolean get() = this?.type == "image"
