package com.melrorio.xime.ui.keyboard

import android.view.View
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

internal class KeyboardSwipeCursorHandler(
    private val inputPreferences: KeyboardInputPreferences,
    private val cursorUnitPx: Float,
    private val suppressCursorMove: MutableState<Boolean>,
    private val cursorRootView: View,
    private val currentOnCursorMove: MutableState<(Int) -> Unit>,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Read once per invocation, so a changed step preference applies only after this
        // pointer-input block restarts.
        val stepDp = inputPreferences.cursorStepDp
        // For example, a step of 10 with cursorUnitPx 2.5 gives 25 px.
        val thresholdPx = stepDp * cursorUnitPx
        val cancelThresholdPx = 60.dp.toPx()
        // Runs the block once per gesture, waiting for all pointers to lift before the next
        // begins.
        awaitEachGesture(
            cursorGestureBlock(
                thresholdPx = thresholdPx,
                cancelThresholdPx = cancelThresholdPx,
                cursorRootView = cursorRootView,
                inputPreferences = inputPreferences,
                suppressCursorMove = suppressCursorMove,
                currentOnCursorMove = currentOnCursorMove,
                cursorUnitPx = cursorUnitPx,
            ),
        )
    }
}
