/*
 * Builds the drag bar's tap handling from two pointerInput layers keyed on geometryLocked, only
 * one of which acts at a time: unlocked, a tap fires on release; locked, it fires on the first
 * press.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput

internal fun Modifier.floatingKeyboardDragBarTap(
    geometryLocked: Boolean,
    currentOnTap: State<() -> Unit>,
): Modifier =
    pointerInput(geometryLocked) {
        if (!geometryLocked) {
            awaitEachGesture {
                // The tap fires only if the press ends in a release rather than a cancellation.
                awaitDragBarTap(currentOnTap)
            }
        }
    }.pointerInput(geometryLocked) {
        if (geometryLocked) {
            awaitEachGesture {
                // With no drag to tell apart, the press itself counts as the tap, even if another
                // handler already consumed the down.
                awaitFirstDown(requireUnconsumed = false)
                currentOnTap.value()
            }
        }
    }
