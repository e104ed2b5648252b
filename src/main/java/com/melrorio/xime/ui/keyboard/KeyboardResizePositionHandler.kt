/*
 * Adapts a callback that receives only a pointer change into the same applyDelta call that
 * KeyboardResizeDeltaHandler makes, deriving the drag amount from the change itself. It carries
 * the identical bundle of Ref boxes, Compose state holders and start values, so both handlers
 * drive one shared gesture state. The differences are that this one computes the delta with
 * positionChange and consumes the change last rather than first.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.Density
import kotlin.jvm.internal.Ref

/**
 * Each constructor value is forwarded unchanged. The Ref and MutableState arguments are shared
 * boxes, so every holder of the same boxes reads and writes one state.
 */
internal class KeyboardResizePositionHandler(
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
) : Function1<PointerInputChange, Unit> {
	override fun invoke(change: PointerInputChange) {
		// Recorded before the call because lastChange is among applyDelta's arguments.
		lastChange.element = change
		// positionChange reports Offset.Zero for a change that is already consumed, so the delta
		// must be read here, before consume runs. The value is forwarded as the Offset's packed
		// Long.
		val positionChangeInternal = change.positionChange().packedValue
		// The argument list and order are the same as in KeyboardResizeDeltaHandler, with the
		// packed delta last.
		applyDelta(isResizing, hasMoved, activeHandle, startOffset, startSize, startRect, aspectRange, scope, minSize, pointerOffsets, previewState, snapToGrid, lastRect, previewRect, minWidth, minHeight, maxWidth, maxHeight, aspectLimits, density, screenWidth, anchorRect, anchorPair, onRectChange, minDockWidth, minDockHeight, dockProgress, moveGesture, lastTimeMillis, lastChange, lastOffset, currentPreviewRect, currentViewRect, currentPreviewState, undockProgress, dockGesture, currentModeSwitchTarget, morphTarget, dragRect, opacity, previewOpacity, currentSnapFeedback, snapThreshold, movePillCoords, undockOffset, currentFloatingMode, undockFollow, floatingMode, floatingOpacity, currentOnPreviewOpacity, currentOnFloatingModeChange, positionChangeInternal)
		// The change is consumed only after applyDelta returns, so during that call the change
		// held in lastChange is still unconsumed.
		change.consume()
	}
}
