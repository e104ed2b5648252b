package com.melrorio.xime.keyboard

/**
 * 键盘模式切换项：显示标签 + 切换目标动作。
 */
internal data class KeyboardModeTarget(val label: String, val action: String)
