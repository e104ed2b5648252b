package com.melrorio.xime.ui.keyboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * What a key does, read by [ExclusiveKeyGestureLambda] when a finger lands on it ([text] is its
 * label): [onPress] as it lands, [onTap] on a plain release, [onRelease] as it lifts, [onPreview]
 * with the key's swipe state. A swipe past [verticalThresholdDp] / [horizontalThresholdDp] runs
 * [onUp] / [onDown] (with [upText] / [downText]) or [onLeft] / [onRight]; a blocked direction
 * ([blockUpSwipe], [blockDownSwipe]) only takes the tap away. [freeDirection] lets the finger pick
 * any direction and come back to the centre; [reserveHorizontalSwipe] keeps a sideways drag from
 * the parents. The inline previews show [upPreviewText] / [downPreviewText] (from the top per
 * [upPreviewFromTop] / [downPreviewFromTop]) and the side texts. A finger slid off the key goes to
 * [slideOver] and ends with [slideRelease] or [slideCancel]. Held for [longPressDelayMs] (the
 * system's long-press time when null), the key opens [longPressItems] (drawn with
 * [longPressDrawableIds]) across [longPressMenuCells], or steps of [keyWidth], and the item lifted
 * on goes to [onLongPressSelect]; without items it runs [onLongPress].
 */
class KeyGestureActions(
    val text: String = "",
    val onPress: () -> Unit = {},
    val onTap: () -> Unit = {},
    val onRelease: () -> Unit = {},
    val onPreview: (SwipeState) -> Unit = {},
    val onUp: ((String) -> Unit)? = null,
    val onDown: ((String) -> Unit)? = null,
    val onLeft: (() -> Unit)? = null,
    val onRight: (() -> Unit)? = null,
    val upText: String? = null,
    val downText: String? = null,
    val leftText: String? = null,
    val rightText: String? = null,
    val blockUpSwipe: Boolean = false,
    val blockDownSwipe: Boolean = false,
    val verticalThresholdDp: Dp = 20.dp,
    val horizontalThresholdDp: Dp = 20.dp,
    val freeDirection: Boolean = false,
    val reserveHorizontalSwipe: Boolean = false,
    val inlineVerticalPreview: Boolean = false,
    val inlineHorizontalPreview: Boolean = false,
    val upPreviewText: String? = null,
    val downPreviewText: String? = null,
    val upPreviewFromTop: Boolean = true,
    val downPreviewFromTop: Boolean = false,
    val slideOver: ((Offset) -> Unit)? = null,
    val slideRelease: (() -> Unit)? = null,
    val slideCancel: () -> Unit = {},
    val longPressDelayMs: Long? = null,
    val longPressItems: List<String> = emptyList(),
    val longPressDrawableIds: List<String?> = emptyList(),
    val longPressMenuCells: ((Float, Int) -> LongPressMenuCells?)? = null,
    val keyWidth: Float = 0f,
    val onLongPressSelect: ((String) -> Unit)? = null,
    val onLongPress: (() -> Unit)? = null,
)

/** How long [actions]' key must be held for its long press ([timeoutMillis] unless it sets its own), or null when it has none. */
internal fun longPressDelayMillis(actions: KeyGestureActions, timeoutMillis: Long): Long? =
    if (actions.longPressItems.isNotEmpty() || actions.onLongPress != null) actions.longPressDelayMs ?: timeoutMillis else null

/** The menu item [dx] (px) away from the first one, a key's [keyWidth] per item. */
internal fun longPressIndexByKeyWidth(dx: Float, keyWidth: Float, count: Int): Int =
    (dx / keyWidth).roundToInt().coerceIn(0, count - 1)

/**
 * Whether a press that moved from [down] to [last] on a key [width] × [height] (px) is still a tap
 * on a keyboard that keeps drags for glide typing: within [touchSlop], or for a key that is no
 * glide letter ([letterGlide] false), anywhere on the key.
 */
internal fun glideDriftIsTap(down: Offset, last: Offset, width: Int, height: Int, touchSlop: Float, letterGlide: Boolean): Boolean =
    (last - down).getDistance() <= touchSlop ||
        !letterGlide && last.x in 0f..width.toFloat() && last.y in 0f..height.toFloat()

/** Waits for a finger to go down that no one has taken. */
internal suspend fun AwaitPointerEventScope.awaitNewDown(): PointerInputChange {
    while (true) {
        awaitPointerEvent().changes.firstOrNull { it.changedToDown() && !it.isConsumed }?.let { return it }
    }
}

/**
 * The flick preview of a sideways drag of [dx] (px): none until it passes [startPx] toward a side
 * that has text ([leftText], [rightText]), then that text growing to full at [fullPx].
 */
internal fun horizontalKeyFlickPreview(dx: Float, startPx: Float, fullPx: Float, leftText: String?, rightText: String?): KeyFlickPreview? {
    val distance = abs(dx)
    if (distance <= startPx) return null
    val text = (if (dx < 0f) leftText else rightText) ?: return null
    val progress = if (fullPx <= startPx) 1f else ((distance - startPx) / (fullPx - startPx)).coerceIn(0f, 1f)
    return KeyFlickPreview(text, progress, if (dx < 0f) KeyFlickOrigin.LEFT else KeyFlickOrigin.RIGHT)
}
