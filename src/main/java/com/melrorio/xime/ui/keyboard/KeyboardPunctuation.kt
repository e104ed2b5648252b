package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 键盘标点模式快照（[LocalKeyboardPunctuation] 载荷）。
 *
 * @property full 全角模式
 * @property japanese 日文模式
 * @property numberPanel 数字键盘
 * @property chinese 中文模式
 */
data class KeyboardPunctuation(
    val full: Boolean,
    val japanese: Boolean,
    val numberPanel: Boolean,
    val chinese: Boolean,
) {
    /** 非数字键盘。 */
    constructor(full: Boolean, japanese: Boolean, chinese: Boolean) : this(full, japanese, false, chinese)
}

/**
 * 键盘标点模式快照，未提供时为 null。
 */
val LocalKeyboardPunctuation = staticCompositionLocalOf<KeyboardPunctuation?> { null }
