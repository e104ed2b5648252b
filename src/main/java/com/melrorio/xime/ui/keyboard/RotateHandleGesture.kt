/*
 * Rotates a floating keyboard frame by dragging a handle around the frame's centre, then keeps the
 * rotated frame inside the viewport. For each gesture, the pressed pointer's angle around the
 * pivot gives a target rotation, which is checked against RotationFitCheck. The rotation is then
 * written and the repositioned rect is reported through onRectChangeState. The rotating flag stays
 * true for the whole drag, and onRotationEndState runs once when the gesture ends.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import kotlin.math.abs
import kotlin.math.atan2

/**
 * 旋转拖柄手势。按下时记录起始角度与旋转,拖动跟随指针角度增量(靠近 0/±90 度时吸附),
 * 并按当前视口夹取:只接受不越界的旋转,越界只夹到临界旋转。
 */
internal class RotateHandleGesture(
    private val density: Density,
    private val rotation: MutableFloatState,
    private val coords: MutableState<LayoutCoordinates?>,
    private val preview: State<KeyboardResizePreviewState>,
    private val frame: State<ResizeRect>,
    private val view: State<ResizeRect>,
    private val origin: State<Offset>,
    private val rotating: MutableState<Boolean>,
    private val footerHeightDp: Int,
    private val onRectChangeState: State<(ResizeRect) -> Unit>,
    private val onRotationEndState: State<() -> Unit>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.awaitEachGesture {
            // Reacts even when a child already consumed the press.
            val down = awaitFirstDown(requireUnconsumed = false)
            val layoutCoordinates = coords.value
            // Without attached coordinates the press stays unconsumed, so other handlers can still
            // take it.
            if (layoutCoordinates == null || !layoutCoordinates.isAttached) return@awaitEachGesture
            down.consume()

            // Works from the preview rect when one exists, so a rotation started mid-resize pivots
            // on what is on screen.
            val startRect = preview.value.rect ?: frame.value
            val currentView = view.value
            val scale = density.density
            val floatingBounds = preview.value.bounds ?: currentView
            // The gap in px below the floating bounds, never negative, converted to dp; e.g. view
            // height 2400, bounds bottom 2100, density 3 gives 100.
            val bottomOffset = (currentView.height - floatingBounds.bottom).coerceAtLeast(0f) / scale
            val centerX = startRect.centerX + origin.value.x
            val centerY = startRect.centerY + origin.value.y
            val startAngle = angleOf(layoutCoordinates, centerX, centerY, down.position)
            val startRotation = rotation.floatValue
            rotating.value = true
            try {
                while (true) {
                    // Only the pointer that went down is followed; the loop ends once its change
                    // is gone.
                    val change = awaitPointerEvent(PointerEventPass.Main)
                        .changes.firstOrNull { it.id == down.id } ?: break
                    if (!change.pressed) {
                        change.consume()
                        break
                    }
                    val deltaMove = change.positionChange()
                    if (deltaMove == Offset.Zero) continue
                    change.consume()
                    val currentAngle = angleOf(
                        layoutCoordinates,
                        centerX,
                        centerY,
                        change.position,
                    )
                    // Kotlin's % keeps the sign, so the two checks fold the result into (-180,
                    // 180]; e.g. start 170, current -170 gives -340, then +20.
                    var delta = (currentAngle - startAngle) % 360f
                    if (delta > 180f) delta -= 360f
                    if (delta <= -180f) delta += 360f
                    // Clamped before snapping, so 87 becomes 90 and -3 becomes 0.
                    var target = (startRotation + delta).coerceIn(-90f, 90f)
                    for (snap in floatArrayOf(0f, 90f, -90f)) {
                        if (abs(target - snap) <= 4f) {
                            target = snap
                            break
                        }
                    }

                    // The value before this event is the known-good fallback and the start of the
                    // search.
                    val before = rotation.floatValue
                    val fits = RotationFitCheck(
                        view = currentView,
                        density = scale,
                        frame = startRect,
                        footerExtraBottomDp = bottomOffset,
                        footerHeightDp = footerHeightDp,
                    )
                    // Offsets are measured in dp from the view's horizontal centre and its bottom
                    // edge, clamped to the rotated bounds, then scaled back to px. The rect keeps
                    // startRect's size, spans right ± half its width and ends at bottom.
                    fun commit(next: Float) {
                        rotation.floatValue = next
                        onRectChangeState.value(
                            if (isFloatingRotated(next)) {
                                val bounds = floatingRotatedOffsetBounds(
                                    currentView.width / scale,
                                    currentView.height / scale,
                                    startRect.width / scale,
                                    startRect.height / scale,
                                    next,
                                    bottomOffset,
                                    footerHeightDp,
                                )
                                val oldOffsetX = startRect.centerX - currentView.width / 2f
                                val oldOffsetBottom = currentView.height - startRect.bottom
                                val newOffsetX = bounds.clampX(oldOffsetX / scale) * scale
                                val newOffsetBottom = bounds.clampY(oldOffsetBottom / scale) * scale
                                val right = currentView.width / 2f + newOffsetX
                                val bottom = currentView.height - newOffsetBottom
                                ResizeRect(
                                    right - startRect.width / 2f,
                                    bottom - startRect.height,
                                    right + startRect.width / 2f,
                                    bottom,
                                )
                            } else {
                                // An unrotated frame goes back to its starting rect unchanged.
                                startRect
                            },
                        )
                    }
                    if (fits(target)) {
                        commit(target)
                        continue
                    }
                    // When even the current rotation no longer fits, it is kept rather than
                    // searched from, and its rect is still re-reported.
                    if (!fits(before)) {
                        commit(before)
                        continue
                    }
                    // 二分查找仍能放下的临界旋转角
                    var good = before
                    var bad = target
                    // good always fits and bad never does; 16 halvings shrink a gap of at most 180
                    // degrees to about 0.003 degrees.
                    repeat(16) {
                        val middle = (good + bad) / 2f
                        if (fits(middle)) good = middle else bad = middle
                    }
                    commit(good)
                }
            } finally {
                // The finally block also runs if the gesture is cancelled, so the flag is reset
                // and the end callback fires on every exit.
                rotating.value = false
                onRotationEndState.value()
            }
        }
    }

    /**
     * Returns degrees from atan2, in [-180, 180], of the pointer's window position around the
     * pivot. With y pointing down, the angle grows clockwise on screen.
     */
    private fun angleOf(
        coords: LayoutCoordinates,
        pivotXPx: Float,
        pivotYPx: Float,
        local: Offset,
    ): Float {
        val window = coords.localToWindow(local)
        return Math.toDegrees(
            atan2((window.y - pivotYPx).toDouble(), (window.x - pivotXPx).toDouble()),
        ).toFloat()
    }
}

/**
 * Builds a predicate that accepts a rotation only when the allowed offset range for it, in dp, is
 * non-empty on both axes, meaning some position keeps the frame inside the view.
 */
private fun RotationFitCheck(
    view: ResizeRect,
    density: Float,
    frame: ResizeRect,
    footerExtraBottomDp: Float,
    footerHeightDp: Int,
): (Float) -> Boolean = { candidate ->
    val candidateBounds = floatingRotatedOffsetBounds(
        view.width / density,
        view.height / density,
        frame.width / density,
        frame.height / density,
        candidate,
        footerExtraBottomDp,
        footerHeightDp,
    )
    candidateBounds.left <= candidateBounds.right && candidateBounds.top <= candidateBounds.bottom
}
