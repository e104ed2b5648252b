/*
 * Handles one gesture on a candidate item: it waits for a touch and a long press, then follows the
 * same pointer until it lifts. Character indices come from the text layout for the down point and
 * each move. Once the pointer has moved at least touch slop, each new end index updates
 * dragSelection and reports an exclusive-end range. On exit, the drag and magnifier state are
 * cleared and the end callback fires. Then either the last range is committed or the gesture
 * counts as a long click.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitLongPressOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.text.TextLayoutResult
import kotlin.ranges.IntRange
import kotlin.math.max
import kotlin.math.min

/**
 * Selection gesture for candidate items in the IME panel.
 * This function handles the long-press / drag-to-select gesture logic:
 * a plain long press triggers the long-click callback, a drag after the
 * long press selects a range of characters.
 */
internal suspend fun AwaitPointerEventScope.candidateItemSelectionGesture(
    textLayout: MutableState<TextLayoutResult?>,
    text: String,
    magnifierPosition: MutableState<Offset?>,
    dragSelection: MutableState<IntRange?>,
    currentSentenceSelectionChange: MutableState<((Int, Int) -> Unit)?>,
    currentSentenceSelectionEnd: MutableState<(() -> Unit)?>,
    currentSentenceSelection: MutableState<((Int, Int) -> Unit)?>,
    currentLongClick: MutableState<(() -> Unit)?>,
) {
    // requireUnconsumed = false lets the gesture start even if another handler already consumed
    // the down event.
    val down: PointerInputChange = awaitFirstDown(requireUnconsumed = false)
    // Null means the pointer lifted or the gesture was consumed before the long-press timeout, and
    // then nothing at all happens.
    val longPress: PointerInputChange? = awaitLongPressOrCancellation(down.id)
    if (longPress != null) {
        // Without a layout no index can be computed, so the long press is dropped with no
        // callbacks.
        val layout = textLayout.value ?: return
        val downPos = down.position
        // The caret offset can equal text.length, so it is clamped to a character index; for
        // "abc", a touch past the end gives 3, clamped to 2.
        var startIndex = layout.multiParagraph.getOffsetForPosition(downPos)
            .coerceIn(0, text.lastIndex)
        // A touch on the right half of a character yields the following caret boundary, so step
        // back when the previous character's box holds the point. For example, the right half of
        // 'b' in "abc" gives 2, and the step back makes it 1.
        if (startIndex > 0 && layout.getBoundingBox(startIndex - 1).contains(downPos)) {
            startIndex--
        }
        magnifierPosition.value = longPress.position
        var dragged = false
        // Last end reported; it is only moved off startIndex when a range is actually reported.
        var prevEnd = startIndex
        try {
            drag@ while (true) {
                val event = awaitPointerEvent(PointerEventPass.Main)
                // If the event no longer carries the tracked pointer, stop as if released.
                val change = event.changes.firstOrNull { it.id == down.id } ?: break
                val pos = change.position
                // Slop is measured from the down point, and dragged never resets, even if the
                // pointer comes back.
                if ((pos - down.position).getDistance() >= viewConfiguration.touchSlop) {
                    dragged = true
                }
                if (dragged) {
                    var endIndex = layout.multiParagraph.getOffsetForPosition(pos).coerceIn(0, text.lastIndex)
                    if (endIndex > 0 && layout.getBoundingBox(endIndex - 1).contains(pos)) {
                        endIndex--
                    }
                    // Skips repeats and a return onto the start character, which leaves the
                    // previous range in place. With start 2 and a drag to 4, this gives 2..4,
                    // reported as (2, 5).
                    if (endIndex != prevEnd && endIndex != startIndex) {
                        dragSelection.value = min(startIndex, endIndex)..max(startIndex, endIndex)
                        currentSentenceSelectionChange.value?.invoke(min(startIndex, endIndex), max(startIndex, endIndex) + 1)
                        prevEnd = endIndex
                    }
                }
                magnifierPosition.value = pos
                // Consuming each change lets other handlers that check consumption ignore this
                // movement.
                change.consume()
                // Checked after updating, so the release position still counts.
                if (!change.pressed) break@drag
            }
        } finally {
            // finally also runs on cancellation, so the drag state and end callback are reset even
            // if the gesture is interrupted.
            dragSelection.value = null
            currentSentenceSelectionEnd.value?.invoke()
            magnifierPosition.value = Offset.Unspecified
        }
        // Holds only if at least one range was reported; a drag that never left the start
        // character falls through to the long click.
        if (dragged && prevEnd != startIndex) {
            val range = min(startIndex, prevEnd)..max(startIndex, prevEnd)
            currentSentenceSelection.value?.invoke(range.first, range.last + 1)
        } else {
            currentLongClick.value?.invoke()
        }
    }
}
