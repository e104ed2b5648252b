/*
 * Connects a swipeable key to Compose pointer input by building a handler from the current swipe
 * actions and passing it, along with both drag flags unchanged, to latestPrediction.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope

class SwipeableKeyButtonPointerInput(
    val reserveDragForGlide: Boolean,
    val letterGlideOwnsDrag: Boolean,
    val currentActions: MutableState<KeySwipeActions?>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The handler gets the state holder itself, not its current value, so it can see actions
        // that are set later.
        val handler = swipeActionsLambda(currentActions)
        coroutineScope {
            latestPrediction(this@invoke, handler, reserveDragForGlide, letterGlideOwnsDrag)
        }
    }
}
