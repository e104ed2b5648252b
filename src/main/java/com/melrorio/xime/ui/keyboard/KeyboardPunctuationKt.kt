/*
 * Resolves a key's label during composition from the punctuation snapshot provided higher in the
 * tree.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import com.melrorio.xime.util.keyboardLiteralWidth

/**
 * 按 [LocalKeyboardPunctuation] 的模式把键盘字面键映射到显示字符；
 * 未提供时原样返回。
 */
@Composable
fun punctuationKeyLabel(text: String): String {
    val p = LocalKeyboardPunctuation.current ?: return text
    // English mode is the inverse of the chinese flag.
    return keyboardLiteralWidth(text, p.full, p.japanese, p.numberPanel, englishMode = !p.chinese)
}
