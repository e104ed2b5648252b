package com.melrorio.xime.settings

/**
 * Key shape and spacing: [cornerRadius] in dp, and per keyboard section ("qwerty", "t9", "stroke",
 * "symbol", "japanese_kana", ...) the gaps between keys in a row and between rows.
 */
data class KeyboardKeyConfig(
    val cornerRadius: Int = 8,
    val spacing: Map<String, KeyboardSpacingConfig> = emptyMap(),
) {
    /** The (horizontal, vertical) gaps of [section] in dp; an unset gap is the default one. */
    fun spacingFor(section: String): Pair<Float, Float> {
        val config = spacing[section]
        return Pair(config?.spacingX ?: DEFAULT_SPACING_X, config?.spacingY ?: DEFAULT_SPACING_Y)
    }

    companion object {
        const val DEFAULT_SPACING_X = 5f
        const val DEFAULT_SPACING_Y = 8f
    }
}
