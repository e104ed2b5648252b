@file:JvmName("KeyboardPunctuationKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * 键盘标点模式快照，未提供时为 null。
 */
val LocalKeyboardPunctuation = staticCompositionLocalOf<KeyboardPunctuation?> { null }

/**
 * 按 [LocalKeyboardPunctuation] 的模式把键盘字面键映射到显示字符；
 * 未提供时原样返回。
 */
@Composable
fun punctuationKeyLabel(text: String): String {
    // With no provider the label comes back unchanged, so no width or mode mapping is applied.
    val p = LocalKeyboardPunctuation.current ?: return text
    return text.keyboardLiteralWidth(p.full, p.japanese, p.numberPanel, chinese = p.chinese)
}
