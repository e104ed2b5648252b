/*
 * Wraps the rotate handle's arguments into a parameterless composable. The angle is passed as the
 * mutable state object itself, not its current value, so RotateHandle sees later changes to it
 * without a new instance being built.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.Color

private class ResizeRotateHandleContent(
    private val handle: ResizeRect,
    private val bounds: ResizeRect,
    private val angle: MutableFloatState,
    private val handleColor: Color,
    private val previewBounds: ResizeRect,
    private val previewState: KeyboardResizePreviewState,
    private val lineColor: Color,
    private val fillColor: Color,
    private val borderColor: Color,
    private val onDrag: (Float) -> Unit,
    private val onDragEnd: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        RotateHandle(handle, bounds, angle, handleColor, previewBounds, previewState, lineColor, fillColor, borderColor, onDrag, onDragEnd)
    }
}
