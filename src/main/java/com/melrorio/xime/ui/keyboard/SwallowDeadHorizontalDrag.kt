/*
 * Wraps content in a pointer handler that watches each gesture on the Initial pass, before any
 * child sees it. Movement is measured from the first down to the current position. Once the
 * horizontal distance reaches the touch slop, exceeds the vertical distance, and the flag for that
 * direction is true, every later change of that pointer is consumed until lift. The flags are read
 * through rememberUpdatedState, so pointerInput(Unit) keeps running when callers pass new lambdas.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import kotlin.math.abs

/**
 * Consumes a horizontal drag once it passes the touch slop in a direction that cannot scroll,
 * so the gesture does not reach the content underneath.
 */
@Composable
internal fun Modifier.swallowDeadHorizontalDrag(
    rightDead: () -> Boolean,
    leftDead: () -> Boolean,
): Modifier {
    val right by rememberUpdatedState(rightDead)
    val left by rememberUpdatedState(leftDead)
    return pointerInput(Unit) {
        awaitEachGesture {
            val firstDown = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            val touchSlop = viewConfiguration.touchSlop
            var blockChild = false

            while (true) {
                val event = awaitPointerEvent(PointerEventPass.Initial)
                val change = event.changes.firstOrNull { it.id == firstDown.id } ?: break
                if (!blockChild) {
                    // A positive value means a rightward drag, which is checked against right(),
                    // and a negative value is checked against left().
                    val movedHorizontal = change.position.x - firstDown.position.x
                    val movedVertical = abs(change.position.y - firstDown.position.y)
                    if (abs(movedHorizontal) >= touchSlop && abs(movedHorizontal) > movedVertical &&
                        (movedHorizontal > 0f && right() || movedHorizontal < 0f && left())
                    ) {
                        blockChild = true
                    }
                }
                // Once blocking starts it holds for the rest of the gesture, even if the pointer
                // moves back.
                if (blockChild) {
                    change.consume()
                }
                if (!change.pressed) break
            }
        }
    }
}
