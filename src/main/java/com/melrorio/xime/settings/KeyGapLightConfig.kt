package com.melrorio.xime.settings

/** 按键缝隙灯效配置：开关 + 表现 + 7 种触发。 */
data class KeyGapLightConfig(
    val enabled: Boolean = false,
    val style: KeyGapLightStyle = KeyGapLightStyle.TRACE,
    val speed: Float = 1.0f,          // 流速倍数
    val reach: Float = 2.0f,          // 作用范围
    val widthDp: Float = 2.0f,        // 线宽 dp
    val brightness: Float = 0.9f,     // 亮度
    val tail: Float = 0.6f,           // 尾迹长度
    val layers: Int = 2,              // 光带层数
    // 7 种触发开关
    val typing: Boolean = true,
    val delete: Boolean = true,
    val commit: Boolean = true,
    val switch: Boolean = true,
    val hold: Boolean = true,
    val space: Boolean = true,
    val voice: Boolean = true,
)
