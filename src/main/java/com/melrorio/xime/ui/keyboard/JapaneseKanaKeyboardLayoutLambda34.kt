/*
 * Draws the conversion key as a SwipeableKeyButton that takes an equal weighted share of the row.
 * A tap and a long hold both go through wrappers built around onConvert. Swiping up goes through a
 * wrapper around onNonConvert and shows the second label.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.`GestureNodeKt$$ExternalSyntheticLambda0`
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag

class JapaneseKanaKeyboardLayoutLambda34(
    private val onConvert: ((String) -> Unit)?,     // 转换
    private val backgroundColor: Color,       // 背景颜色
    private val contentColor: Color,          // 内容颜色
    private val onNonConvert: ((String) -> Unit)?,  // 无转换
    private val enabled: Boolean,             // 是否可用
    private val paddingX: Float,              // X 方向内边距
    private val paddingY: Float               // Y 方向内边距
) {

    @Composable
    operator fun RowScope.invoke() {
        val modifier = Modifier.weight(1.0f)
            .testTag("kana-convert")

        // Each wrapper is remembered with its callback as the key, so it is rebuilt only when that
        // callback instance changes.
        val onConvert2 = remember(onConvert) { KeyboardViewLambda1(4, onConvert) }

        val longClick = remember(onConvert) { `GestureNodeKt$$ExternalSyntheticLambda0`(8, onConvert) }

        val onSwipeUp = remember(onNonConvert) { KeyboardViewLambda1(5, onNonConvert) }

        // The plain long click is switched off, and only the hold action fires, with no progress
        // reported. Swipe up stays enabled even when enabled is false.
        SwipeableKeyButton(
            label = "" + "\u5909\u63DB" + "", // 変換
            onClick = onConvert2,
            backgroundColor = backgroundColor,
            contentColor = contentColor,
            modifier = modifier,
            onLongClick = null,
            onLongClickHold = longClick,
            onLongClickHoldProgress = null,
            swipeUpLabel = "" + "\u7121\u5909\u63DB" + "", // 無変換
            swipeUpOnClick = onSwipeUp,
            swipeUpEnabled = true,
            enabled = enabled,
            paddingX = paddingX,
            paddingY = paddingY
        )
    }
}
