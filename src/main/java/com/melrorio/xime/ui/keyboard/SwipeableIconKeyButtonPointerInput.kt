/*
 * Connects a swipeable icon key to Compose pointer input. Each time the pointer block runs, it
 * builds a handler from the shared state holders and gives it, with this pointer scope, to
 * swipeIconCoroutine.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope

/**
 * Every field is a state holder or a LiveBounds object that is passed on as is, so changes made to
 * them after construction show through the same objects.
 */
class SwipeableIconKeyButtonPointerInput(
    val currentOnLongClick: MutableState<() -> Unit>,
    val currentOnSwipeUp: MutableState<() -> Unit>,
    val currentOnSwipe: MutableState<() -> Unit>,
    val currentOnSwipeDown: MutableState<() -> Unit>,
    val currentOnSwipeLeft: MutableState<() -> Unit>,
    val currentSwipeUpLabel: MutableState<String?>,
    val currentSwipeText: MutableState<String?>,
    val currentSwipeDownLabel: MutableState<String?>,
    val startDeleteDrag: MutableState<Boolean>,
    val repeatIntervalMs: MutableState<Long>,
    val actionDistanceDp: MutableState<Float>,
    val currentOnClick: MutableState<() -> Unit>,
    val isPressed: MutableState<Boolean>,
    val currentOnPress: MutableState<() -> Unit>,
    val currentOnRelease: MutableState<() -> Unit>,
    val liveBounds: LiveBounds,
    val flickPreview: MutableState<KeyFlickPreview?>,
    val currentOnSwipeStateChange: MutableState<((Boolean) -> Unit)?>,
    val buttonBounds: MutableState<Rect?>,
    val swapVertical: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val handler = swipeIconLambda(
            currentOnLongClick, currentOnSwipeUp, currentOnSwipe, currentOnSwipeDown, currentOnSwipeLeft,
            currentSwipeUpLabel, currentSwipeText, currentSwipeDownLabel, startDeleteDrag,
            repeatIntervalMs, actionDistanceDp, currentOnClick, isPressed,
            currentOnPress, currentOnRelease, liveBounds, flickPreview, currentOnSwipeStateChange, buttonBounds, swapVertical
        )
        // coroutineScope keeps invoke suspended until every child coroutine started by
        // swipeIconCoroutine has finished, and cancelling the pointer input cancels those children
        // too.
        coroutineScope {
            swipeIconCoroutine(this@invoke, handler)
        }
    }
}
