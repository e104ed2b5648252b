/*
 * Forwards each swipe-state update and key rectangle to one of two layout processors, chosen by
 * the id fixed at construction, along with the shared bounds, controller and state.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

internal class SwipeStateHandler(
    private val bounds: LiveBounds,
    private val controller: SwipeBubbleController,
    private val state: MutableState<SwipeState?>,
    private val classId: Int,
) : (SwipeState, Rect) -> Unit {
    override fun invoke(swipeState: SwipeState, rect: Rect) {
        // Any other id, such as 12, uses the general processor.
        when (classId) {
            // The common symbol keyboard has its own swipe processing.
            1, 2 -> commonSymbolKeyboardLayoutProcessSwipeState(bounds, controller, state, swipeState, rect)
            else -> keyboardLayoutProcessSwipeState(bounds, controller, state, swipeState, rect)
        }
    }
}
