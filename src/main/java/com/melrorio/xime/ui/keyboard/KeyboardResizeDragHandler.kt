/*
 * Turns touches on the keyboard editing overlay into resize, move, split-gap and dock/undock
 * actions. KeyboardResizeDragHandler builds four callbacks with dragStartHandler, dragEndHandler,
 * dragCancelHandler and dragHandler around Ref boxes they share, and hands them to
 * detectDragGestures. KeyboardResizeDragGesture.handle runs one whole gesture itself. It
 * classifies the first down into a ResizeHandle or a split inner edge, derives size limits and
 * snap detents from the preview state, then feeds every movement to a local applyDelta that writes
 * dragRect and calls the preview callbacks. Its finally block clears the drag state and only then
 * applies any docked/floating switch the drag earned.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref
import android.content.res.Configuration
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitTouchSlopOrCancellation
import androidx.compose.foundation.gestures.drag
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.KeysConfigHelper
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Holds the Compose state holders and callbacks that the four drag callbacks need. The only state
 * it creates itself is the Ref boxes made in invoke.
 */
internal class KeyboardResizeDragHandler(
	private val currentPreviewRect: MutableState<ResizeRect?>,
	private val currentViewRect: MutableState<ResizeRect?>,
	private val currentPreviewState: MutableState<KeyboardResizePreviewState?>,
	private val currentModeSwitchTarget: MutableState<KeyboardResizePreviewState?>,
	private val morphTarget: MutableState<KeyboardResizePreviewState?>,
	private val undockProgress: MutableFloatState,
	private val dockGesture: FloatingDockGesture,
	private val dragRect: MutableState<ResizeRect?>,
	private val currentOnPreviewRectChange: (ResizeRect) -> Unit,
	private val currentSnapFeedback: MutableState<KeyboardResizeSnapFeedback?>,
	private val movePillCoords: MutableState<KeyboardFloatingMovePillCoordinates?>,
	private val undockFollow: KeyboardUndockFollow,
	private val floatingMode: MutableState<Boolean>,
	private val opacity: MutableFloatState,
	private val currentOnPreviewOpacity: MutableState<((Float?) -> Unit)?>,
	private val currentOnFloatingModeChange: MutableState<((Boolean) -> Unit)?>
) : PointerInputEventHandler {
	/**
	 * The Ref boxes are made once per run of this block and handed to the callbacks.
	 * detectDragGestures keeps reporting gestures in a loop, so the same boxes carry over from one
	 * gesture to the next unless a callback resets them.
	 */
	override suspend fun PointerInputScope.invoke() {
		// State shared between the drag callbacks of one gesture
		val lastChange = Ref.ObjectRef<PointerInputChange?>()
		// Only dragHandler receives isResizing; hasStarted and lastTimeMillis go to both the start
		// and the drag callbacks.
		val isResizing = Ref.BooleanRef()
		val lastTimeMillis = Ref.LongRef()
		lastTimeMillis.element = 0L
		val hasStarted = Ref.BooleanRef()

		// The four callbacks are passed positionally in the order detectDragGestures expects:
		// start, end, cancel, drag.
		detectDragGestures(
			dragStartHandler(hasStarted, lastChange, this, lastTimeMillis, currentPreviewRect, currentViewRect, currentPreviewState, currentModeSwitchTarget, morphTarget),
			dragEndHandler(lastChange, morphTarget, undockProgress, dockGesture, dragRect, currentPreviewState, floatingMode, opacity, currentOnPreviewOpacity, currentOnFloatingModeChange),
			dragCancelHandler(lastChange, dockGesture, dragRect, currentPreviewState, morphTarget, undockProgress),
			dragHandler(hasStarted, lastChange, lastTimeMillis, this, isResizing, currentOnPreviewRectChange, currentSnapFeedback, dragRect, morphTarget, undockProgress, movePillCoords, undockFollow, dockGesture, floatingMode, opacity, currentOnPreviewOpacity, currentOnFloatingModeChange)
		)
	}
}

/**
 * Keyboard-editing-mode resize/drag gesture + in-place mode-switch morph
 * between the docked and the floating keyboard.
 */
internal class KeyboardResizeDragGesture(
    private val splitActive: Boolean,
    private val configuration: Configuration,
    private val isLandscape: Boolean,
    private val heightFloorDp: Int,
    private val hostMaxHeight: Float,
    private val footerDp: Int,
    private val density: Density,
    private val maxWidthDp: Int,
    private val rotationState: MutableFloatState?,
    private val dockGesture: FloatingDockGesture,
    private val editingOpacity: MutableState<Boolean>,
    private val currentViewRect: MutableState<ResizeRect>,
    private val currentPreviewRect: MutableState<ResizeRect?>,
    private val dragRect: MutableState<ResizeRect?>,
    private val floatingMode: MutableState<Boolean>,
    private val currentGestureZoneTop: MutableState<Float?>,
    private val dragEdge: MutableState<ResizeHandle>,
    private val paddingHintCoords: MutableState<LayoutCoordinates?>,
    private val overlayOrigin: MutableState<Offset>,
    private val currentSplitGapFraction: MutableState<(ResizeRect) -> Float>,
    private val currentSplitEdges: MutableState<Pair<Float, Float>>,
    private val currentPreviewState: MutableState<KeyboardResizePreviewState>,
    private val gesturePivot: MutableState<Offset?>,
    private val currentModeSwitchTarget: MutableState<((Boolean, Float, Float) -> ResizeRect?)?>,
    private val morphTarget: MutableState<ResizeRect?>,
    private val currentOnPreviewRectChange: (ResizeRect?) -> Unit,
    private val currentSnapFeedback: MutableState<() -> Unit>,
    private val currentWidthDp: MutableFloatState,
    private val currentHeightDp: MutableFloatState,
    private val defaultBottomPaddingDp: Int,
    private val currentOnPaddingEdited: MutableState<((Float) -> Unit)?>,
    private val undockProgress: MutableFloatState,
    private val undockFollow: KeyboardUndockFollow?,
    private val opacity: MutableFloatState,
    private val currentOnPreviewOpacity: MutableState<(() -> Unit)?>,
    private val currentOnFloatingModeChange: MutableState<((Boolean) -> Unit)?>,
) {
    // Covers exactly one gesture, from first down to release. It returns early when opacity is
    // being edited, or when the press lands outside the keyboard without hitting an edge or a
    // split edge; in that second case dragEdge is left at NONE.
    suspend fun AwaitPointerEventScope.handle() {
        // The pointer scope is a Density itself; use the host density explicitly.
        val density = this@KeyboardResizeDragGesture.density
        val down = awaitFirstDown()
        if (editingOpacity.value) {
            // While opacity is being edited, swallow the whole gesture so it
            // never drags or morphs the keyboard.
            down.consume()
            do {
                val event = awaitPointerEvent(pass = PointerEventPass.Main)
                event.changes.forEach { it.consume() }
            } while (event.changes.isNotEmpty() && event.changes.any { it.pressed })
            return
        }
        // touchSlop sets the width of the inner edge bands and the outside margin, while hitSlop
        // sets the reach of the corner zones.
        val touchSlop = 26.dp.toPx()
        val hitSlop = 36.dp.toPx()
        val viewRect = currentViewRect.value
        // This is the rect being edited: a preview rect wins over an in-flight dragRect, which
        // wins over the laid-out view rect.
        val dockRect = currentPreviewRect.value ?: dragRect.value ?: viewRect
        // fullScreen is true only in floating mode with a preview rect. It selects the floating
        // limits, the footer and the free resize path below.
        val fullScreen = floatingMode.value && currentPreviewRect.value != null
        val maxBottom = if (fullScreen) {
            dockRect.bottom
        } else {
            // The bottom band ends a little above the gesture zone top.
            val zoneTop = currentGestureZoneTop.value
            val zoneMargin = 12.dp.toPx()
            // Example at density 3: a dockRect bottom of 2200 and a zoneTop of 2150 give 2150 - 36
            // = 2114. That is above the bottom, so maxBottom becomes 2114, kept within
            // top..bottom.
            if (zoneTop == null || dockRect.bottom <= zoneTop - zoneMargin) {
                dockRect.bottom
            } else {
                (zoneTop - zoneMargin).coerceIn(dockRect.top, dockRect.bottom)
            }
        }
        val pointer = down.position
        // hitSlop is always the larger of the two here. It is then capped at a third of the rect's
        // shorter side, so zones on opposite edges cannot overlap; for example, a 300 by 120 px
        // rect caps it at 40 px.
        val effectiveHitSlop = maxOf(hitSlop, touchSlop).coerceAtMost(
            minOf(dockRect.width, dockRect.height) / 3f,
        )
        // These tests use abs, so a corner can be grabbed from just inside or just outside the
        // rect.
        val nearLeft = abs(pointer.x - dockRect.left) <= effectiveHitSlop
        val nearRight = abs(pointer.x - dockRect.right) <= effectiveHitSlop
        val nearTop = abs(pointer.y - dockRect.top) <= effectiveHitSlop
        val nearBottom = abs(pointer.y - dockRect.bottom) <= effectiveHitSlop

        dragEdge.value = when {
            nearLeft && nearTop -> ResizeHandle.TOP_LEFT
            nearRight && nearTop -> ResizeHandle.TOP_RIGHT
            nearLeft && nearBottom -> ResizeHandle.BOTTOM_LEFT
            nearRight && nearBottom -> ResizeHandle.BOTTOM_RIGHT
            // Once the corners are ruled out, a press more than touchSlop outside any edge hits
            // nothing.
            pointer.x < dockRect.left - touchSlop ||
                pointer.x > dockRect.right + touchSlop ||
                pointer.y < dockRect.top - touchSlop ||
                pointer.y > dockRect.bottom + touchSlop -> ResizeHandle.NONE
            else -> {
                // Edge bands reach touchSlop inward. The bottom band is measured from maxBottom
                // whenever that sits higher than the rect's bottom.
                val inTop = pointer.y < dockRect.top + touchSlop
                val inBottom = pointer.y > minOf(dockRect.bottom, maxBottom) - touchSlop
                val inLeft = pointer.x < dockRect.left + touchSlop
                val inRight = pointer.x > dockRect.right - touchSlop
                // Order matters here. Corners are tested before single edges, and in fullScreen a
                // bottom-band press away from the corners maps to NONE before the side checks are
                // reached.
                when {
                    inTop && inLeft -> ResizeHandle.TOP_LEFT
                    inTop && inRight -> ResizeHandle.TOP_RIGHT
                    inTop -> ResizeHandle.TOP
                    inBottom && inLeft -> ResizeHandle.BOTTOM_LEFT
                    inBottom && inRight -> ResizeHandle.BOTTOM_RIGHT
                    fullScreen && inBottom -> ResizeHandle.NONE
                    inLeft -> ResizeHandle.LEFT
                    inRight -> ResizeHandle.RIGHT
                    inBottom -> ResizeHandle.BOTTOM
                    else -> ResizeHandle.NONE
                }
            }
        }
        // A press on the bottom padding hint counts as a bottom-edge drag.
        if (!floatingMode.value && dragEdge.value == ResizeHandle.NONE) {
            // Only attached coordinates are used. The pointer is shifted by overlayOrigin into
            // window space, and windowToLocal then maps it into the hint's own bounds.
            val bottomPad = paddingHintCoords.value?.takeIf { it.isAttached }
            if (bottomPad != null) {
                val local = bottomPad.windowToLocal(overlayOrigin.value + pointer)
                if (local.x in 0f..bottomPad.size.width.toFloat() &&
                    local.y in 0f..bottomPad.size.height.toFloat()
                ) dragEdge.value = ResizeHandle.BOTTOM
            }
        }

        // Split keyboard: a press near either half's inner edge resizes the
        // gap; pick whichever edge X is nearer.
        var sideEdit = 0
        // This is the current gap in px, the gap fraction applied to the rect width; the gap drag
        // below starts from it.
        val splitInnerGap = if (splitActive) dockRect.width * currentSplitGapFraction.value(dockRect) else 0f
        if (splitActive) {
            val edges = currentSplitEdges.value
            val dl = abs(pointer.x - edges.first)
            val dr = abs(pointer.x - edges.second)
            if (pointer.y in dockRect.top..dockRect.bottom && minOf(dl, dr) <= touchSlop) {
                // -1 selects edges.first and 1 selects edges.second; a tie goes to edges.first.
                sideEdit = if (dl <= dr) -1 else 1
            }
            // Side edges cannot resize a split keyboard; corners fall back to
            // their top/bottom edge.
            dragEdge.value = when (dragEdge.value) {
                ResizeHandle.LEFT, ResizeHandle.RIGHT -> ResizeHandle.NONE
                ResizeHandle.TOP_LEFT, ResizeHandle.TOP_RIGHT -> ResizeHandle.TOP
                ResizeHandle.BOTTOM_LEFT, ResizeHandle.BOTTOM_RIGHT -> ResizeHandle.BOTTOM
                else -> dragEdge.value
            }
            // A split-edge hit overrides any top or bottom handle chosen above, so the gesture
            // edits only the gap.
            if (sideEdit != 0) dragEdge.value = ResizeHandle.NONE
        }

        val pv = currentPreviewState.value
        val confinedRect = pv.bounds ?: viewRect
        // A height range supplied by the preview state overrides the screen-based keyboard bounds.
        val rangeForDrag = pv.fixedHeightRange
            ?: keyboardHeightBounds(configuration.screenHeightDp, heightFloorDp, isLandscape = isLandscape)
        // A press outside the keyboard that hit no edge is ignored.
        if (dragEdge.value == ResizeHandle.NONE && sideEdit == 0 &&
            (
                pointer.x < dockRect.left ||
                    pointer.x > dockRect.right ||
                    pointer.y < dockRect.top ||
                    pointer.y > dockRect.bottom
                )
        ) {
            return
        }

        val floatingHeightBounds = floatingResizeHeightBounds(hostMaxHeight.roundToInt())
        val footer = if (fullScreen) footerDp else 0
        // These are the confinement sizes in rounded dp. widthDp feeds the minimum-width helpers
        // and heightDp feeds the floating floor.
        val widthDp = (confinedRect.width / density.density).roundToInt()
        val heightDp = (confinedRect.height / density.density).roundToInt()
        val spacing = KeysConfigHelper.getKeyboardKeyConfig()
            .spacingFor(if (pv.squareSnap?.keypad == true) "t9" else "qwerty")
        val shortSide = minOf(configuration.screenWidthDp, configuration.screenHeightDp)
        val floorContentDp = floatingResizeFloorScreenContentDp(shortSide, heightFloorDp)
        // The floor is the smaller of the screen-based content floor and the current height minus
        // 16 dp (short side under 600 dp) or minus 28 dp, with a minimum of 1. For example,
        // heightDp 300 on a 411 dp short side gives at most 284.
        val floatingFloorDp = minOf(
            floorContentDp,
            (heightDp - (if (shortSide in 1 until 600) 16 else 28)).coerceAtLeast(1),
        )
        // Docked limits add the bottom padding to the height range, and footer is nonzero only in
        // fullScreen. Example at density 3 with a range of 200..400 and 20 dp padding: 660 to 1260
        // px.
        val minHeightPx = density.density *
            ((if (fullScreen) floatingFloorDp else rangeForDrag.first + pv.bottomPaddingDp) + footer)
        val maxHeightPx = density.density *
            ((if (fullScreen) floatingHeightBounds.last else rangeForDrag.last + pv.bottomPaddingDp) + footer)
        // In fullScreen the minimum width is 1.6 times the content floor, rounded to tens of dp,
        // but never wider than the current width; a 200 dp floor gives 320 dp. In the docked case
        // both values equal the current width.
        val minWidthPx = if (fullScreen) {
            density.density * minOf(
                (floatingResizeFloorScreenContentDp(shortSide, heightFloorDp) * 1.6f / 10f).roundToInt() * 10,
                widthDp.coerceAtLeast(1),
            )
        } else {
            dockRect.width
        }
        val maxWidthPx = if (fullScreen) {
            minOf(confinedRect.width, maxWidthDp * density.density)
        } else {
            dockRect.width
        }
        val limits = pv.aspectLimits
        // currentRect is the shown, snapped result, while rawRect tracks the unsnapped drag so
        // that snapping never feeds into the next delta.
        var currentRect = dockRect
        var rawRect = dockRect
        // The docked path uses this only for moves (handle NONE).
        val moveGesture = FixedKeyboardMoveGesture(dockRect, confinedRect, 12.dp.toPx())
        var bottomPaddingDp = pv.bottomPaddingDp.toFloat()
        var dragged = false
        // handedOff becomes true once the gesture passes to undockFollow; from then on applyDelta
        // ignores all movement.
        var handedOff = false
        var currentChange: PointerInputChange? = null
        var lastSnapFeedback: String? = null
        val splitWidthDp = dockRect.width / density.density
        val gutterDp = SplitKeyboardGeometry.gutterDp(floatingMode.value)
        val splitGapRange = SplitKeyboardGeometry.gapRange(splitWidthDp, gutterDp)
        // Detents exist only for a split-edge drag, and their keys double as the names used to
        // avoid repeated haptic ticks.
        val splitDetents: Map<String, Float> = if (sideEdit == 0) {
            emptyMap()
        } else {
            buildMap {
                put("split-default", SplitKeyboardGeometry.defaultGap(splitWidthDp, gutterDp, pv.splitPitchDp))
                val bottomPx = density.density *
                    (if (fullScreen) footer.toFloat() else pv.bottomPaddingDp.toFloat())

                fun difference(gap: Float): Float =
                    KeyboardSquareSnap(10f, true, false, gap)
                        .capDifference(dockRect, density.density, bottomPx, fullScreen, spacing)

                var low = splitGapRange.start
                var high = splitGapRange.endInclusive
                // Bisect for the gap at which the split keys become square.
                if (difference(low) >= 0f && difference(high) <= 0f) {
                    repeat(24) {
                        val mid = (low + high) / 2f
                        if (difference(mid) > 0f) low = mid else high = mid
                    }
                    put("split-square", (low + high) / 2f)
                }
            }
        }
        var splitGapDrag = 0f
        var pullOffset = Offset.Zero
        // The snap radius in dp is 1.2 % of the width, kept within 6..16. For example, 400 dp
        // gives 4.8, which is raised to 6, and 1000 dp gives 12.
        val snapThresholdDp = (dockRect.width / density.density * 0.012f).coerceIn(6f, 16f)
        // A rotated floating keyboard pivots the gesture around its center.
        if (isFloatingRotated(rotationState?.floatValue ?: 0f)) {
            gesturePivot.value = Offset(dockRect.centerX, dockRect.centerY)
        }
        if (!fullScreen && dragEdge.value == ResizeHandle.NONE && sideEdit == 0) {
            // Only a docked move prepares a morph target. Its presence later enables the undock
            // pull progress and the mode switch in finally.
            morphTarget.value = currentModeSwitchTarget.value?.invoke(true, viewRect.width, viewRect.height)
        }

        /**
         * Detents crossed are haptic ticks, deduplicated so one detent never
         * ticks twice in a row. No detent resets the dedup, so re-entering a
         * detent re-ticks.
         */
        fun snapFeedback(feedback: String?) {
            if (feedback != null && feedback != lastSnapFeedback) currentSnapFeedback.value()
            lastSnapFeedback = feedback
        }

        // Both the slop phase and the drag phase call this. Each call handles exactly one mode:
        // split gap, fullScreen resize or move, or one docked handle.
        fun applyDelta(delta: Offset) {
            if (handedOff) return
            dragged = true
            if (sideEdit != 0) {
                // Example: width 1000 px, inner gap 100 px, sideEdit 1 and 20 px accumulated give
                // (40 + 100) / 1000 = 0.14. Each pixel of drag moves the gap by two.
                splitGapDrag += delta.x
                val fraction = (sideEdit * 2f * splitGapDrag + splitInnerGap) / dockRect.width
                val clamped = fraction.coerceIn(splitGapRange.start, splitGapRange.endInclusive)
                if (clamped != fraction) {
                    // Rewriting the accumulated drag to match the clamped value lets a reverse
                    // drag move the gap at once, instead of first unwinding the overshoot.
                    splitGapDrag = (dockRect.width * clamped - splitInnerGap) / (sideEdit * 2f)
                }
                // The radius is expressed as a fraction of the width; for example, 6 dp at density
                // 3 over 1000 px is 0.018. Only the nearest detent within that radius snaps.
                val snapRadius = snapThresholdDp.dp.toPx() / dockRect.width
                val detent = splitDetents.entries
                    .minByOrNull { abs(it.value - clamped) }
                    ?.takeIf { abs(it.value - clamped) <= snapRadius }
                val gap = detent?.value ?: clamped
                snapFeedback(detent?.key)
                pv.onSplitGapChange(gap)
                return
            }
            if (fullScreen) {
                // Minimum sizes are capped at the starting size, so the floor never exceeds the
                // size the gesture began with.
                val next = dragBy(
                    rawRect,
                    dragEdge.value,
                    delta.x,
                    delta.y,
                    confinedRect,
                    minOf(minWidthPx, dockRect.width),
                    minOf(minHeightPx, dockRect.height),
                    maxWidthPx,
                    maxHeightPx,
                )
                // The vertical step is taken before rawRect is replaced, because dragTowardDock
                // needs it.
                val dy = next.top - rawRect.top
                rawRect = next
                // Moves keep the dragged rect unchanged. Resizes pass through the width and aspect
                // limit and then the square-key snap.
                val reachable = if (dragEdge.value == ResizeHandle.NONE) {
                    next
                } else {
                    resizeWithReachableWidth(
                        dockRect,
                        next,
                        dragEdge.value,
                        confinedRect,
                        limits,
                        density.density,
                        density.density * footer,
                    )
                }
                val snapped = if (dragEdge.value != ResizeHandle.NONE) {
                    snapSquareKeys(
                        reachable,
                        dragEdge.value,
                        pv.squareSnap,
                        confinedRect,
                        density.density,
                        density.density * footer,
                        true,
                        spacing,
                        snapThresholdDp,
                    )
                } else {
                    next
                }
                currentRect = snapped
                // Only a snap that actually changed the rect counts as a square tick.
                snapFeedback(if (snapped != reachable) "square" else null)
                dragRect.value = currentRect
                currentOnPreviewRectChange(currentRect)
                // Only a move, never a resize, can pull the floating keyboard toward docking.
                if (dragEdge.value == ResizeHandle.NONE) {
                    dragTowardDock(
                        density,
                        rotationState,
                        dockGesture,
                        morphTarget,
                        currentModeSwitchTarget,
                        currentViewRect,
                        currentRect,
                        confinedRect,
                        delta,
                        dy,
                    )
                }
                currentWidthDp.floatValue = currentRect.width / density.density
                // Height is published without the footer; width is published unchanged.
                currentHeightDp.floatValue = currentRect.height / density.density - footerDp
                return
            }
            when (dragEdge.value) {
                ResizeHandle.NONE -> {
                    // Docked moves are horizontal only; delta.y is used just for the undock pull
                    // below.
                    currentRect = moveGesture.move(delta.x)
                    snapFeedback(if (moveGesture.snapped) "center" else null)
                    dragRect.value = currentRect
                    currentOnPreviewRectChange(currentRect)
                    if (morphTarget.value != null) {
                        // Pulling the docked keyboard far enough undocks it.
                        pullOffset += delta
                        val previousProgress = undockProgress.floatValue
                        // The pull is measured in dp from the start of the gesture, with upward
                        // movement counted as positive.
                        undockProgress.floatValue = modeSwitchPullProgress(
                            -pullOffset.y / 1.dp.toPx(),
                            pullOffset.x / 1.dp.toPx(),
                        )
                        // This fires once, on the step that first reaches full progress.
                        if (undockProgress.floatValue >= 1f && previousProgress < 1f) {
                            currentSnapFeedback.value()
                            val change = currentChange
                            if (change != null) {
                                val finger = change.position + overlayOrigin.value
                                // Without undockFollow nothing is handed off. The switch is then
                                // left to finally, and happens only if progress is still at least
                                // 1 on release.
                                handedOff = if (undockFollow == null) {
                                    false
                                } else {
                                    // Ends the morph, passes the pointer id and the window-space
                                    // finger position to undockFollow, and switches to floating
                                    // mid-gesture; every later delta is ignored.
                                    endMorph(dockGesture, morphTarget, undockProgress)
                                    undockFollow.pointerId = change.id
                                    undockFollow.finger = finger
                                    switchFloating(
                                        floatingMode,
                                        opacity,
                                        currentOnPreviewOpacity,
                                        currentOnFloatingModeChange,
                                        true,
                                    )
                                    true
                                }
                            }
                        }
                    }
                }
                ResizeHandle.TOP,
                ResizeHandle.LEFT,
                ResizeHandle.RIGHT,
                ResizeHandle.TOP_LEFT,
                ResizeHandle.TOP_RIGHT,
                ResizeHandle.BOTTOM_LEFT,
                ResizeHandle.BOTTOM_RIGHT,
                -> {
                    // Bottom corners of the docked keyboard act as its sides.
                    val edge = when (dragEdge.value) {
                        ResizeHandle.BOTTOM_LEFT -> ResizeHandle.LEFT
                        ResizeHandle.BOTTOM_RIGHT -> ResizeHandle.RIGHT
                        else -> dragEdge.value
                    }
                    // Width may shrink to floatingResizeMinWidthDp, capped at the start width, and
                    // grow up to the confinement width.
                    val next = dragBy(
                        rawRect,
                        edge,
                        delta.x,
                        delta.y,
                        confinedRect,
                        minOf(density.density * floatingResizeMinWidthDp(widthDp), dockRect.width),
                        minOf(minHeightPx, dockRect.height),
                        confinedRect.width,
                        maxHeightPx,
                    )
                    rawRect = next
                    // The extra height passed to the limit and snap steps here is the bottom
                    // padding, where the fullScreen path passes the footer.
                    val reachable = resizeWithReachableWidth(
                        dockRect,
                        next,
                        edge,
                        confinedRect,
                        limits,
                        density.density,
                        density.density * bottomPaddingDp,
                    )
                    val squared = snapSquareKeys(
                        reachable,
                        edge,
                        pv.squareSnap,
                        confinedRect,
                        density.density,
                        density.density * bottomPaddingDp,
                        false,
                        spacing,
                        snapThresholdDp,
                    )
                    currentRect = squared
                    // A side edge close to the screen center snaps onto it.
                    val minHalfWidthPx = density.density * floatingResizeMinWidthDp(widthDp)
                    // Centering requires the dragged edge to be within 12 dp of the center and the
                    // other side to be at least the minimum width away. For example, a right edge
                    // 30 px past center at density 3 is within the 36 px limit.
                    val centerSnap = 12.dp.toPx().coerceAtLeast(0f)
                    val centerX = confinedRect.centerX
                    var centered = squared
                    when (edge) {
                        ResizeHandle.LEFT, ResizeHandle.TOP_LEFT, ResizeHandle.BOTTOM_LEFT -> {
                            if (abs(squared.left - centerX) <= centerSnap && squared.right - centerX >= minHalfWidthPx) {
                                centered = squared.copy(left = centerX)
                            }
                        }
                        ResizeHandle.RIGHT, ResizeHandle.TOP_RIGHT, ResizeHandle.BOTTOM_RIGHT -> {
                            if (abs(squared.right - centerX) <= centerSnap && centerX - squared.left >= minHalfWidthPx) {
                                centered = squared.copy(right = centerX)
                            }
                        }
                        else -> {}
                    }
                    // Center snap outranks square snap when choosing the tick.
                    snapFeedback(
                        if (centered != currentRect) {
                            "center"
                        } else if (currentRect != reachable) {
                            "square"
                        } else {
                            null
                        },
                    )
                    dragRect.value = centered
                    currentOnPreviewRectChange(centered)
                    // Height comes from the rect before centering; centering moves only left or
                    // right, so the height is the same.
                    currentHeightDp.floatValue = currentRect.height / density.density - bottomPaddingDp
                }
                ResizeHandle.BOTTOM -> {
                    // Upward drags (negative delta.y) raise the bottom padding in dp. The returned
                    // rect and padding replace the running values, so the next delta builds on
                    // them.
                    val (paddedRect, paddingDp) = adjustFixedPadding(
                        density,
                        currentOnPreviewRectChange,
                        currentPreviewState,
                        currentViewRect,
                        defaultBottomPaddingDp,
                        currentOnPaddingEdited,
                        currentRect,
                        bottomPaddingDp,
                        -delta.y / density.density,
                    )
                    currentRect = paddedRect
                    bottomPaddingDp = paddingDp
                    dragRect.value = paddedRect
                }
            }
        }

        var dragCompleted = false
        try {
            // The slop callback consumes its change, so awaitTouchSlopOrCancellation returns that
            // change, and the overshoot past the slop is applied as the first delta.
            val slopChange = awaitTouchSlopOrCancellation(down.id) { change, overSlop ->
                change.consume()
                currentChange = change
                applyDelta(overSlop)
            }
            if (slopChange != null) {
                // drag returns true only when the pointer lifted normally. A cancel leaves
                // dragCompleted false, which blocks every mode switch in finally.
                dragCompleted = drag(slopChange.id) { change ->
                    change.consume()
                    currentChange = change
                    applyDelta(change.positionChange())
                }
            }
        } finally {
            // Both flags are read before endMorph runs, because endMorph is given the morphTarget
            // and undockProgress they depend on. finally also runs when the coroutine is
            // cancelled, so the drag state is cleared either way.
            val shouldSwitchToFloating =
                !floatingMode.value &&
                    dragCompleted &&
                    morphTarget.value != null &&
                    undockProgress.floatValue >= 1f
            val shouldSwitchToDockedBottom =
                floatingMode.value &&
                    dragCompleted &&
                    morphTarget.value != null &&
                    dockGesture.progress >= 1f
            // Reset the morph and the drag state before any mode switch lands.
            endMorph(dockGesture, morphTarget, undockProgress)
            dragRect.value = null
            gesturePivot.value = null
            dragEdge.value = ResizeHandle.NONE
            // Only a gesture that applied at least one delta notifies the preview that a drag
            // ended.
            if (dragged) currentPreviewState.value.onDragEnd()
            // At most one of the two switches can apply, since they need opposite floatingMode
            // values.
            if (shouldSwitchToFloating) {
                switchFloating(floatingMode, opacity, currentOnPreviewOpacity, currentOnFloatingModeChange, true)
            }
            if (shouldSwitchToDockedBottom) {
                switchFloating(floatingMode, opacity, currentOnPreviewOpacity, currentOnFloatingModeChange, false)
            }
        }
    }
}
