/*
 * Runs the edge-swipe detector again for every gesture on the pointer input. Each gesture reads
 * the current active check and back callback held in the states.
 */
package com.melrorio.xime.ui.common

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Right-to-left edge swipe -> back. No-op when the latest back callback is null.
 */
internal class MenuSwipeBackHandler(
    private val latestActive: MutableState<() -> Boolean>,
    private val latestBack: MutableState<(() -> Unit)?>,
    private val pass: PointerEventPass,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() =
        awaitEachGesture { menuSwipeBackGesture(pass, latestActive, latestBack) }
}
