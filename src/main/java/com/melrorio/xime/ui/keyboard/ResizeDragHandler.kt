/*
 * Applies each drag step to the resize frame. It moves the rect on from where the last step left
 * it, clamps it to the bounds, stores and reports it, and for a floating keyboard also passes the
 * move to dragTowardDock. Preview bounds take precedence over boundsState.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density

internal class ResizeDragHandler(
    private val onChange: (ResizeRect) -> Unit,
    private val dragRectState: MutableState<ResizeRect?>,
    private val rectState: MutableState<ResizeRect?>,
    private val previewState: MutableState<KeyboardResizePreviewState>,
    private val boundsState: MutableState<ResizeRect?>,
    private val floatingState: MutableState<Boolean>,
    private val density: Density,
    private val dockProgress: MutableFloatState,
    private val gesture: FloatingDockGesture,
    private val dockOriginState: MutableState<Float?>,
    private val dockTravelState: MutableState<Float?>
) : (Float, Float) -> Unit {
    override fun invoke(x: Float, y: Float) {
        // dragRectState is written on every step and read first on the next, so x and y act as
        // per-step deltas until something clears dragRectState.
        val start = dragRectState.value ?: rectState.value
        // Nothing happens when neither state holds a rect.
        start?.let { startRect ->
            val bounds = previewState.value.bounds ?: boundsState.value
            // Only a floating keyboard may move vertically
            val newRect = startRect.translated(
                dx = x,
                dy = if (floatingState.value) y else 0f,
            ).coerceInside(bounds)
            dragRectState.value = newRect
            onChange(newRect)
            // The last argument is the vertical move after clamping. A 30 px drag that meets the
            // bounds after 10 px passes 10.
            if (floatingState.value) {
                dragTowardDock(
                    density,
                    dockProgress,
                    gesture,
                    dockOriginState,
                    dockTravelState,
                    boundsState,
                    newRect,
                    bounds,
                    Offset(x, y),
                    newRect.top - startRect.top,
                )
            }
        }
    }
}
