/*
 * Turns a swipe event and a candidate rectangle in window coordinates into an update for the swipe
 * bubble controller, with the rectangle made relative to the keyboard and swipe-down text parsed
 * first.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

import com.melrorio.xime.util.SubcharHelper

internal class T9SwipeBubbleAction(
    private val bounds: LiveBounds,
    private val controller: SwipeBubbleController,
    private val state: MutableState<Rect>,
) : (SwipeState, Rect) -> Unit {

    override fun invoke(swipeState: SwipeState, candidateRect: Rect) {
        // The keyboard rectangle is looked up from the stored rect on each call, and only its left
        // and top are used as the origin below.
        val windowRect = bounds.current(state.value, "keyboard")

        // Only a swipe-down with text gets its swipeText parsed; any other state is
        // forwarded unchanged.
        val effectiveState = if (swipeState.isSwipeDown && swipeState.swipeText != null) {
            swipeState.copy(
                swipeText = SubcharHelper.parseSwipeDownText(swipeState.swipeText),
            )
        } else {
            swipeState
        }

        // 将候选区域换算为相对键盘的坐标
        val offsetRect = Rect(
            candidateRect.left - windowRect.left,
            candidateRect.top - windowRect.top,
            candidateRect.right - windowRect.left,
            candidateRect.bottom - windowRect.top,
        )

        controller.update(
            effectiveState,
            offsetRect,
        )
    }
}
