/*
 * Turns a set of shared Compose state holders into a pointer-input handler that passes all of them
 * to handleHardwareToolbarGesture for each gesture. The callee can read and write those holders
 * during the gesture, and whoever built the handler sees the same objects.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Each parameter is a MutableState container rather than its value, so this one instance sees
 * later updates without being rebuilt.
 */
class HardwareToolbarGestureHandler(
    private val languageMenuActive: androidx.compose.runtime.MutableState<Boolean>,
    private val touchSlop: Float,
    private val currentLocked: androidx.compose.runtime.MutableState<Boolean>,
    private val currentResting: androidx.compose.runtime.MutableState<HardwareToolbarOffset>,
    private val gestureOrigin: androidx.compose.runtime.MutableState<HardwareToolbarOffset?>,
    private val currentGeometry: androidx.compose.runtime.MutableState<HardwareToolbarGeometry>,
    private val dragging: androidx.compose.runtime.MutableState<HardwareToolbarOffset?>,
    private val currentPositionCallback: androidx.compose.runtime.MutableState<(HardwareToolbarPosition) -> Unit>,
    private val currentPosition: androidx.compose.runtime.MutableState<HardwareToolbarPosition>,
    private val currentDock: androidx.compose.runtime.MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // awaitEachGesture reruns the block once per gesture, waiting for every pointer to lift
        // before starting the next.
        awaitEachGesture {
            // Arguments must stay in the callee's parameter order; several share a type, so a swap
            // would still compile.
            handleHardwareToolbarGesture(
                languageMenuActive,
                touchSlop,
                currentLocked,
                currentResting,
                gestureOrigin,
                currentGeometry,
                dragging,
                currentPositionCallback,
                currentPosition,
                currentDock,
            )
        }
    }
}
