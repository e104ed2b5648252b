package com.melrorio.xime.ui.theme

/**
 * 自定义背景图片的视图放置：缩放与对齐。
 * 编码格式：`fit,zoom,alignX,alignY`。
 */
data class ThemeImagePlacement(
    val fit: String = "cover",
    val zoom: Float = 1f,
    val alignX: Float = 0.5f,
    val alignY: Float = 0.5f
) {
    /**
     * Fields are joined with commas and not escaped, so the default encodes as cover,1.0,0.5,0.5.
     */
    fun encode(): String = "$fit,$zoom,$alignX,$alignY"

    companion object {
        val DEFAULT = ThemeImagePlacement()
        val FITS = setOf("cover", "fit_height", "fit_width", "contain")

        /** Reads what [encode] wrote; an unknown fit or a field that is no number keeps its default. */
        fun decode(raw: String): ThemeImagePlacement {
            val fields = raw.split(',')
            fun number(i: Int, default: Float) = fields.getOrNull(i)?.trim()?.toFloatOrNull() ?: default
            return ThemeImagePlacement(
                fields[0].trim().takeIf { it in FITS } ?: DEFAULT.fit,
                number(1, DEFAULT.zoom),
                number(2, DEFAULT.alignX),
                number(3, DEFAULT.alignY),
            )
        }
    }
}
