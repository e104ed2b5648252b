/*
 * Cancels the dock gesture before restoring state. Both the offset and the anchor return to the
 * start coordinates, and the dock is shown again by setting visible to true.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState

/** Cancels the dock gesture and moves the offset and anchor back to the start position. */
internal class FloatingDockResetAction(
    private val gesture: FloatingDockGesture,
    private val startX: Float,
    private val startY: Float,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
    private val anchorX: MutableFloatState,
    private val anchorY: MutableFloatState,
    private val visible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        gesture.cancel()
        offsetX.floatValue = startX
        offsetY.floatValue = startY
        anchorX.floatValue = startX
        anchorY.floatValue = startY
        visible.value = true
    }
}
