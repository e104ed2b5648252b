/*
 * Turns a tap on the candidate-area preedit text into a count of letters before the cursor.
 * PreeditTapPoint gathers its state from Compose: record() stores the tap box's coordinates and
 * each gesture's first down point, textModifier() stores the text's coordinates, and textLayout is
 * set from outside. lettersBefore converts the down point into text space, snaps it with
 * snapPreeditTap, then counts letters.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.TextLayoutResult
import com.melrorio.xime.rime.preeditLettersBefore
import kotlin.math.abs

// ============================================================================
//                  候选区 preeditText 的点按 → 光标位置
// ============================================================================

/**
 * 候选区 preedit 的点按记录。按下时记录 [down]，[box] 与 [textCoordinates] 由布局回调写入，[textLayout] 由外部写入；
 * [lettersBefore] 用 [snapPreeditTap] 把点按点吸附到有效分隔符处，再换算成光标前的字母数。
 * 任一状态缺失或坐标已脱离布局则整次跳过（返回 null）。
 *
 * 所有字段均只由 Compose（主线程）写/读——onGloballyPositioned 回调与点按指针块皆在 UI 协程执行。
 */
class PreeditTapPoint {
    /**
     * Stored in the box's local space; only recordDown writes it here, so a later call reuses the
     * last tap.
     */
    var down: Offset? = null
    var box: LayoutCoordinates? = null
    var textCoordinates: LayoutCoordinates? = null
    var textLayout: TextLayoutResult? = null

    /** 吸附+度量——任一状态缺失或坐标已脱离布局即 null。 */
    fun lettersBefore(gapDpPx: Float): Int? {
        val d = down ?: return null
        val b = box?.takeIf { it.isAttached } ?: return null
        val tc = textCoordinates?.takeIf { it.isAttached } ?: return null
        val tl = textLayout ?: return null
        // localPositionOf moves the tap from box space into text space; if the text starts 10px
        // right of the box, a tap at x=50 becomes x=40.
        val snapped = snapPreeditTap(tl, tc.localPositionOf(b, d), gapDpPx, ::isShownPreeditSeparator)
        return preeditLettersBefore(tl.layoutInput.text.text, snapped)
    }

    /** 记录点按区域的 [box]，并在每次手势按下时记录 [down]。 */
    fun record(): Modifier = Modifier
        .onGloballyPositioned { box = it }
        .pointerInput(this) { awaitEachGesture { recordDown(this@PreeditTapPoint) } }

    /** 写入 preedit 文字自身的 [LayoutCoordinates]。 */
    fun textModifier(): Modifier = Modifier.onGloballyPositioned { textCoordinates = it }
}

/** 每次手势的首个按下即记录 down（不消费）。 */
private suspend fun AwaitPointerEventScope.recordDown(point: PreeditTapPoint) {
    val p = awaitFirstDown()
    // The down is not consumed, so other pointer handlers still get the gesture.
    point.down = Offset(p.position.x, p.position.y)
}

/** 预编辑里显示的音节分隔符（空格与撇号）。 */
fun isShownPreeditSeparator(c: Char): Boolean = c == ' ' || c == '\''

/**
 * 点按 [position] 在 [layout] 中对应的偏移：落在某个分隔符 [slopPx] 以内时吸附到该分隔符处，否则取最近的字符边界。
 */
fun snapPreeditTap(layout: TextLayoutResult, position: Offset, slopPx: Float, isSeparator: (Char) -> Boolean): Int {
    val text = layout.layoutInput.text.text
    // Picks the separator whose box center is horizontally nearest the tap; the vertical position
    // is ignored.
    val separator = text.indices.filter { isSeparator(text[it]) }
        .minByOrNull { abs(layout.getBoundingBox(it).center.x - position.x) }
    // With a separator center at x=40 and slop 8, a tap at 46 (distance 6) snaps to it, while a
    // tap at 50 (distance 10) falls through.
    if (separator != null && abs(layout.getBoundingBox(separator).center.x - position.x) <= slopPx) return separator
    return layout.getOffsetForPosition(position)
}
