/*
 * Scrolls a vertical ScrollState the least distance needed to keep the line holding the first '|'
 * within viewportPx. If there is no '|', it jumps to the end, and the target always stays within
 * 0..maxValue.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.text.TextLayoutResult

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal suspend fun keepPipeLineVisible(
    lines: ScrollState,
    displayText: String,
    viewportPx: Int,
    layout: State<TextLayoutResult?>,
) {
    val res = layout.value ?: return
    val mp = res.multiParagraph
    // A maxValue of zero means there is nothing to scroll, and Int.MAX_VALUE is what ScrollState
    // holds before its content is measured.
    if (lines.maxValue == 0 || lines.maxValue == Int.MAX_VALUE) return
    val pipe = displayText.indexOf('|')
    val target =
        if (pipe in 0 until res.layoutInput.text.text.length) {
            val line = mp.getLineForOffset(pipe)
            val top = mp.getLineTop(line).roundToInt()
            val bottom = mp.getLineBottom(line).roundToInt()
            when {
                top < lines.value -> top
                // Example: line bottom 180, scroll 0 and viewport 120 give 60.
                bottom > lines.value + viewportPx -> bottom - viewportPx
                else -> lines.value
            }
        } else {
            lines.maxValue
        }.coerceIn(0, lines.maxValue)
    lines.scrollTo(target)
}
