package com.melrorio.xime.settings

/**
 * 4 个字体来源的 partial overlay。
 *
 * 4 个段（keyFont/keyLabelFont/candidateFont/commentFont）都是 String?。
 */
data class KeyboardFontPartial(
    val keyFont: String? = null,
    val keyLabelFont: String? = null,
    val candidateFont: String? = null,
    val commentFont: String? = null,
)
