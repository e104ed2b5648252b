package com.melrorio.xime.settings

/**
 * 间距部分 —— 水平与垂直独立两根轨道。
 *
 * - spacingX：水平行内按键间隙
 * - spacingY：上下行间距
 */
data class KeyboardSpacingConfig(
    val spacingX: Float? = null,
    val spacingY: Float? = null,
)
