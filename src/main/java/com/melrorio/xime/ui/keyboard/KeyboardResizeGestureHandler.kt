/*
 * Connects Compose pointer input to the keyboard's resize logic by passing a KeyboardResizeGesture
 * to awaitEachGesture, which runs it for one gesture after another. Plain values such as
 * splitActive, isLandscape, the height floor, host max height, footer and width limit stay fixed
 * for the handler's lifetime. The MutableState fields carry the live rect, edge, preview, pivot,
 * opacity and mode that the gesture reads and writes. Callbacks held in MutableState are passed on
 * as holders, so the gesture uses whatever callback is stored when it runs.
 * currentOnPreviewRectChange is the one plain function.
 */
package com.melrorio.xime.ui.keyboard

import android.content.res.Configuration

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

/**
 * Makes no decisions of its own. It passes each constructor argument to KeyboardResizeGesture
 * under the same name, so a new resize input has to be added here and to that constructor.
 */
private class KeyboardResizeGestureHandler(
    private val splitActive: Boolean,
    private val configuration: Configuration,
    private val isLandscape: Boolean,
    private val heightFloorDp: Int,
    private val hostMaxHeight: Float,
    private val footerDp: Int,
    private val density: Density,
    private val maxWidthDp: Int,
    private val rotationState: MutableFloatState,
    private val dockGesture: FloatingDockGesture,
    private val editingOpacity: MutableState<Boolean>,
    private val currentViewRect: MutableState<ResizeRect?>,
    private val currentPreviewRect: MutableState<ResizeRect?>,
    private val dragRect: MutableState<ResizeRect?>,
    private val floatingMode: MutableState<Boolean>,
    private val currentGestureZoneTop: MutableState<Float>,
    private val dragEdge: MutableState<ResizeEdge?>,
    private val paddingHintCoords: MutableState<PaddingHintCoordsPx?>,
    private val overlayOrigin: MutableState<PointF>,
    private val currentSplitGapFraction: MutableState<Float>,
    private val currentSplitEdges: MutableState<SplitEdgesPx?>,
    private val currentPreviewState: MutableState<KeyboardResizePreviewState?>,
    private val gesturePivot: MutableState<PointF?>,
    private val currentModeSwitchTarget: MutableState<PointF?>,
    private val morphTarget: MutableState<PointF?>,
    private val currentOnPreviewRectChange: (ResizeRect?) -> Unit,
    private val currentSnapFeedback: MutableState<ResizeSnapZone?>,
    private val currentWidthDp: MutableFloatState,
    private val currentHeightDp: MutableFloatState,
    private val defaultBottomPaddingDp: Int,
    private val currentOnPaddingEdited: MutableState<((Int) -> Unit)?>,
    private val undockProgress: MutableFloatState,
    private val undockFollow: KeyboardUndockFollow,
    private val opacity: MutableFloatState,
    private val currentOnPreviewOpacity: MutableState<((Float) -> Unit)?>,
    private val currentOnFloatingModeChange: MutableState<((Boolean) -> Unit)?>,
) : PointerInputEventHandler {
    // Runs while the pointer input block is active. awaitEachGesture loops, waiting for all
    // pointers to lift before it starts the next gesture.
    override suspend fun PointerInputScope.invoke() {
        // The KeyboardResizeGesture instance is built once, when this block starts, and
        // awaitEachGesture calls that same instance for every gesture. Any state kept inside it
        // would therefore carry over from one gesture to the next.
        awaitEachGesture(
            KeyboardResizeGesture(
                splitActive = splitActive,
                configuration = configuration,
                isLandscape = isLandscape,
                heightFloorDp = heightFloorDp,
                hostMaxHeight = hostMaxHeight,
                footerDp = footerDp,
                // The pointer scope is itself a Density; use the captured one.
                density = this@KeyboardResizeGestureHandler.density,
                maxWidthDp = maxWidthDp,
                rotationState = rotationState,
                dockGesture = dockGesture,
                editingOpacity = editingOpacity,
                currentViewRect = currentViewRect,
                currentPreviewRect = currentPreviewRect,
                dragRect = dragRect,
                floatingMode = floatingMode,
                currentGestureZoneTop = currentGestureZoneTop,
                dragEdge = dragEdge,
                paddingHintCoords = paddingHintCoords,
                overlayOrigin = overlayOrigin,
                currentSplitGapFraction = currentSplitGapFraction,
                currentSplitEdges = currentSplitEdges,
                currentPreviewState = currentPreviewState,
                gesturePivot = gesturePivot,
                currentModeSwitchTarget = currentModeSwitchTarget,
                morphTarget = morphTarget,
                currentOnPreviewRectChange = currentOnPreviewRectChange,
                currentSnapFeedback = currentSnapFeedback,
                currentWidthDp = currentWidthDp,
                currentHeightDp = currentHeightDp,
                defaultBottomPaddingDp = defaultBottomPaddingDp,
                currentOnPaddingEdited = currentOnPaddingEdited,
                undockProgress = undockProgress,
                undockFollow = undockFollow,
                opacity = opacity,
                currentOnPreviewOpacity = currentOnPreviewOpacity,
                currentOnFloatingModeChange = currentOnFloatingModeChange,
            ),
        )
    }
}
