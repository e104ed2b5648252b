@file:JvmName("KeyboardPunctuationKt")

package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable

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
