/*
 * Adapts a drag callback that receives a pointer change and an Offset into a single call of
 * applyDelta, carrying a fixed bundle of gesture state. The constructor captures Ref boxes,
 * Compose state holders and plain start values. Each invoke consumes the change, stores it in
 * lastChange, and forwards every captured value plus the offset's packed Long to applyDelta. The
 * Ref and MutableState objects are shared, not copied, so whatever applyDelta writes through them
 * is seen by later invocations and by the code that built this handler.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.unit.Density
import kotlin.jvm.internal.Ref

/**
 * Holds every value the delta step needs. The Ref and MutableState arguments are shared boxes, so
 * writes made in one call persist into the next. startSize, startRect and the other plain values
 * stay fixed for the handler's lifetime.
 */
internal class KeyboardResizeDeltaHandler(
	private val lastChange: Ref.ObjectRef<PointerInputChange?>,
	private val isResizing: Ref.BooleanRef,
	private val hasMoved: Ref.BooleanRef,
	private val activeHandle: Ref.IntRef,
	private val startOffset: Ref.FloatRef,
	private val startSize: Float,
	private val startRect: ResizeRect,
	private val aspectRange: ClosedFloatingPointRange<Float>,
	private val scope: AwaitPointerEventScope,
	private val minSize: Float,
	private val pointerOffsets: Map<PointerId, PointerInputChange?>,
	private val previewState: KeyboardResizePreviewState,
	private val snapToGrid: Boolean,
	private val lastRect: Ref.ObjectRef<Any?>,
	private val previewRect: ResizeRect,
	private val minWidth: Float,
	private val minHeight: Float,
	private val maxWidth: Float,
	private val maxHeight: Float,
	private val aspectLimits: KeyboardAspectLimits,
	private val density: Density,
	private val screenWidth: Int,
	private val anchorRect: Ref.ObjectRef<Any?>,
	private val anchorPair: Pair<KeyboardResizeAnchor?, KeyboardResizeAnchor?>,
	private val onRectChange: (ResizeRect) -> Unit,
	private val minDockWidth: Int,
	private val minDockHeight: Int,
	private val dockProgress: Ref.FloatRef,
	private val moveGesture: FixedKeyboardMoveGesture,
	private val lastTimeMillis: Ref.LongRef,
	private val lastOffset: Ref.ObjectRef<Any?>,
	private val currentPreviewRect: MutableState<ResizeRect?>,
	private val currentViewRect: MutableState<ResizeRect?>,
	private val currentPreviewState: MutableState<KeyboardResizePreviewState?>,
	private val undockProgress: MutableFloatState,
	private val dockGesture: FloatingDockGesture,
	private val currentModeSwitchTarget: MutableState<KeyboardResizePreviewState?>,
	private val morphTarget: MutableState<KeyboardResizePreviewState?>,
	private val dragRect: MutableState<ResizeRect?>,
	private val opacity: MutableFloatState,
	private val previewOpacity: MutableFloatState,
	private val currentSnapFeedback: MutableState<KeyboardResizeSnapFeedback?>,
	private val snapThreshold: Int,
	private val movePillCoords: MutableState<KeyboardFloatingMovePillCoordinates?>,
	private val undockOffset: MutableFloatState,
	private val currentFloatingMode: MutableState<Boolean>,
	private val undockFollow: KeyboardUndockFollow,
	private val floatingMode: MutableState<Boolean>,
	private val floatingOpacity: MutableFloatState,
	private val currentOnPreviewOpacity: MutableState<((Float?) -> Unit)?>,
	private val currentOnFloatingModeChange: MutableState<((Boolean) -> Unit)?>
) : Function2<PointerInputChange, Offset, Unit> {
	override fun invoke(change: PointerInputChange, offset: Offset) {
		// The drag amount already arrived as the offset argument, so consuming the change first
		// does not zero what gets forwarded.
		change.consume()
		// lastChange is also one of applyDelta's arguments, so storing the change before the call
		// lets it read the current pointer change.
		lastChange.element = change
		val packedValue = offset.packedValue
		// The arguments follow applyDelta's parameter order, with the offset last as its packed
		// Long. KeyboardResizePositionHandler passes the same list, so a parameter added to
		// applyDelta must be added in both.
		applyDelta(isResizing, hasMoved, activeHandle, startOffset, startSize, startRect, aspectRange, scope, minSize, pointerOffsets, previewState, snapToGrid, lastRect, previewRect, minWidth, minHeight, maxWidth, maxHeight, aspectLimits, density, screenWidth, anchorRect, anchorPair, onRectChange, minDockWidth, minDockHeight, dockProgress, moveGesture, lastTimeMillis, lastChange, lastOffset, currentPreviewRect, currentViewRect, currentPreviewState, undockProgress, dockGesture, currentModeSwitchTarget, morphTarget, dragRect, opacity, previewOpacity, currentSnapFeedback, snapThreshold, movePillCoords, undockOffset, currentFloatingMode, undockFollow, floatingMode, floatingOpacity, currentOnPreviewOpacity, currentOnFloatingModeChange, packedValue)
	}
}
