package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref

/**
 * Pointer handler for the keyboard resize and move drag. It only connects the shared state and
 * callbacks to the four drag handlers.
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
	override suspend fun PointerInputScope.invoke() {
		// State shared between the drag callbacks of one gesture
		val lastChange = Ref.ObjectRef<PointerInputChange?>()
		// Only the drag handler receives isResizing, so the start, end and cancel handlers never
		// read it.
		val isResizing = Ref.BooleanRef()
		val lastTimeMillis = Ref.LongRef()
		lastTimeMillis.element = 0L
		val hasStarted = Ref.BooleanRef()

		// The handlers are passed in detectDragGestures order: start, end, cancel, drag. The boxes
		// above are created once per invocation, so they carry over between successive gestures
		// until the pointer input restarts.
		detectDragGestures(
			dragStartHandler(hasStarted, lastChange, this, lastTimeMillis, currentPreviewRect, currentViewRect, currentPreviewState, currentModeSwitchTarget, morphTarget),
			dragEndHandler(lastChange, morphTarget, undockProgress, dockGesture, dragRect, currentPreviewState, floatingMode, opacity, currentOnPreviewOpacity, currentOnFloatingModeChange),
			dragCancelHandler(lastChange, dockGesture, dragRect, currentPreviewState, morphTarget, undockProgress),
			dragHandler(hasStarted, lastChange, lastTimeMillis, this, isResizing, currentOnPreviewRectChange, currentSnapFeedback, dragRect, morphTarget, undockProgress, movePillCoords, undockFollow, dockGesture, floatingMode, opacity, currentOnPreviewOpacity, currentOnFloatingModeChange)
		)
	}
}
