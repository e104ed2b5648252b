/*
 * Runs one of several gesture loops on a key, picked by variant. Each loop is driven by whatever
 * RepeatingKeyActions the shared state holds when a gesture is handled.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope

/**
 * Pointer-input handler shared by the key buttons; [variant] selects how gestures are handled.
 */
internal class KeyButtonPointerHandler(
    private val currentActions: MutableState<RepeatingKeyActions?>,
    private val variant: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (variant) {
            // Variants 0 and 1 both run repeating-key detection inside coroutineScope, which
            // returns only once detection does.
            0 -> coroutineScope { detectRepeatingKeyGestures(this@invoke, { currentActions.value }, false, false) }
            1 -> coroutineScope { detectRepeatingKeyGestures(this@invoke, { currentActions.value }, false, false) }
            2 -> awaitEachGesture { handleKeyGesture(currentActions) { currentActions.value?.onUp?.invoke() } }
            // The callback is read once at the start of each gesture: onDown for 3 and onUp for
            // any other value. Variant 2 instead re-reads onUp when it fires.
            3 -> awaitEachGesture { dragBarHandleGestures(currentActions, change = currentActions.value?.onDown) }
            else -> awaitEachGesture { dragBarHandleGestures(currentActions, change = currentActions.value?.onUp) }
        }
    }
}
