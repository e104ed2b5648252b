/*
 * Turns a press on a floating-keyboard resize corner into either a live resize or a tap. Each
 * gesture takes a snapshot of the card rect and works out size limits from the configuration, the
 * viewport and the density. Every drag delta then goes through step, which moves the rect with
 * dragBy, corrects it for a locked aspect and publishes the preview in cornerRect. On release, the
 * finally block commits the preview as geometry unless the keyboard is locked. It then clears the
 * preview and fires either the tap callback or the highlight. Callbacks and flags are read from
 * MutableState, so a running gesture sees their latest values.
 */
package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Density
import kotlin.math.roundToInt

/**
 * 角标缩放手势：按下后拖动改变浮动键盘尺寸，未拖动即抬起视为点击。
 */
internal class CornerResizeHandler(
    private val highlight: KeyboardPositionHighlight,
    private val hostWidthPx: Float,
    private val hostHeightPx: Float,
    private val bottomInsetPx: Float,
    private val configuration: Configuration,
    private val density: Density,
    private val heightFloorDp: Int,
    private val currentCardRect: MutableState<ResizeRect>,
    private val handle: ResizeHandle,
    private val currentAspect: MutableState<KeyboardAspectLimits?>,
    private val currentHeightOnly: MutableState<Boolean>,
    private val cornerRect: MutableState<ResizeRect?>,
    private val lockedNow: MutableState<Boolean>,
    private val currentOnCornerResize: MutableState<((KeyboardGeometry) -> Unit)?>,
    private val currentOnCornerTap: MutableState<(() -> Unit)?>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            val down = awaitFirstDown()
            down.consume()
            highlight.held = true
            // Limits are computed once per gesture from this rect. minWidth and minHeight are
            // capped at its size, so a card already smaller than the floor is not pushed to grow
            // on the first move.
            val startRect = currentCardRect.value
            val screenWidthDp = configuration.screenWidthDp
            // The 0.1 floor keeps the dp conversions below from dividing by zero.
            val baseDensity = this@CornerResizeHandler.density.density.coerceAtLeast(0.1f)
            val smallestScreenWidthDp = minOf(
                configuration.screenWidthDp,
                configuration.screenHeightDp,
            )
            val viewport = floatingViewportBounds(hostWidthPx, hostHeightPx, bottomInsetPx)
            // 小屏 16dp，其余 28dp。
            val edgeGapDp = if (smallestScreenWidthDp in 1 until 600) 16 else 28
            val edgePaddingPx = edgeGapDp * baseDensity
            val maxAvailableWidthDp = (viewport.width / baseDensity).roundToInt().coerceAtLeast(1)
            val viewportHeightDp = (viewport.height / baseDensity).roundToInt()
            val widthBounds = keyboardWidthBounds(screenWidthDp)
            val minAllowedWidthDp = heightFloorDp
            // Scales the content floor by 1.6 and rounds to the nearest 10 dp. For example, a
            // floor of 300 gives 480, then 48.0, so the result is 480 dp.
            val cornerMinWidthDp =
                (floatingResizeFloorScreenContentDp(
                    smallestScreenWidthDp,
                    minAllowedWidthDp,
                ) * 1.6f / 10f).roundToInt() * 10
            // 最小宽度不超过可用宽度。
            val maxWidthClampDp = if (cornerMinWidthDp > maxAvailableWidthDp) {
                maxAvailableWidthDp
            } else {
                cornerMinWidthDp
            }
            val keyboardHeightBounds = floatingResizeHeightBounds(
                (hostHeightPx / baseDensity).roundToInt(),
            )
            // 高度下限不超过视口高度减去边缘缝隙。
            val screenContentFloorDp = floatingResizeFloorScreenContentDp(
                smallestScreenWidthDp,
                minAllowedWidthDp,
            )
            // This subtracts the same 16 or 28 dp gap as edgeGapDp, but in dp. The
            // coerceAtLeast(1) below keeps the floor positive when the viewport is tiny.
            val maxHeightDpFromViewport = viewportHeightDp -
                if (smallestScreenWidthDp in 1 until 600) 16 else 28
            val minKeyboardHeightDp = minOf(screenContentFloorDp, maxHeightDpFromViewport.coerceAtLeast(1))
            // The minimum and maximum heights both include edgePaddingPx, which is the same amount
            // passed on as dragBarPx.
            val limits = FloatingCornerResizeLimits(
                bounds = viewport,
                minWidth = minOf(maxWidthClampDp * baseDensity, startRect.width),
                minHeight = minOf(
                    minKeyboardHeightDp * baseDensity + edgePaddingPx,
                    startRect.height,
                ),
                maxWidth = minOf(viewport.width, widthBounds.last * baseDensity),
                maxHeight =
                    keyboardHeightBounds.last * baseDensity + edgePaddingPx,
                dragBarPx = edgePaddingPx,
            )
            // current holds the uncorrected rect, so the aspect correction is recomputed from
            // startRect on each step instead of compounding. armed records that at least one step
            // ran.
            var current = startRect
            var armed = false

            // 按位移更新矩形；锁定比例时显示按可达宽度修正后的矩形。
            fun step(dx: Float, dy: Float) {
                val aspect = currentAspect.value
                val heightOnly = currentHeightOnly.value
                val dragDensity = this@CornerResizeHandler.density.density
                val bounds = limits.bounds
                // In height-only mode dx is zeroed, so only vertical movement resizes.
                val dragged = current.dragBy(
                    handle,
                    if (heightOnly) 0f else dx,
                    dy,
                    bounds,
                    limits.minWidth,
                    limits.minHeight,
                    limits.maxWidth,
                    limits.maxHeight,
                )
                val shown = if (aspect != null && !heightOnly) {
                    resizeWithReachableWidth(startRect, dragged, handle, bounds, aspect, dragDensity, limits.dragBarPx)
                } else {
                    dragged
                }
                current = dragged
                cornerRect.value = shown
                armed = true
            }

            var tapLifted = false
            try {
                // The first step gets the distance past the touch slop. The call returns null if
                // the pointer lifts before reaching the slop.
                val afterSlop = awaitTouchSlopOrCancellation(down.id) { change, overSlop ->
                    change.consume()
                    step(overSlop.x, overSlop.y)
                }
                if (afterSlop != null) {
                    drag(afterSlop.id) { change ->
                        change.consume()
                        val delta = change.positionChange()
                        step(delta.x, delta.y)
                    }
                } else {
                    // 未越过拖动阈值且手指已抬起 = 点击。
                    tapLifted = currentEvent.changes
                        .firstOrNull { c -> c.id == down.id }
                        ?.let { !it.pressed } == true
                }
            } finally {
                // 松手：未锁定且拖动过时提交最终尺寸。
                if (!lockedNow.value && armed) {
                    // Commits the last shown rect, which is aspect-corrected, rather than current.
                    cornerRect.value?.let { rect ->
                        val onR = currentOnCornerResize.value
                        if (onR != null) {
                            onR(
                                rect.toGeometry(
                                    hostWidthPx,
                                    hostHeightPx,
                                    limits.dragBarPx,
                                    this@CornerResizeHandler.density.density,
                                ),
                            )
                        }
                    }
                }
                // This also runs on cancellation, so the preview never outlives the gesture.
                cornerRect.value = null
                highlight.held = false
                // Drags and cancellations trigger the highlight. Only a press that lifts without
                // crossing the slop counts as a tap.
                if (tapLifted) currentOnCornerTap.value?.invoke() else highlight.trigger()
            }
        }
    }
}
