package com.melrorio.xime.settings

/**
 * 输入窗体颜色配置。
 *
 * 每种颜色分浅色与深色（Dark）两个字段；特殊按键背景色可为 null。
 */
data class KeyboardColorsConfig(
    val keyBgColor: Long,
    val keyBgColorDark: Long,
    val specialKeyBgColor: Long?,
    val specialKeyBgColorDark: Long?,
    val keyTextColor: Long,
    val keyTextColorDark: Long,
    val candidateTextColor: Long,
    val candidateTextColorDark: Long,
)
