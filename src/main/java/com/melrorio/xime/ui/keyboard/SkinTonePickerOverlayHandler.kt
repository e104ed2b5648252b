/*
 * Supplies pointer-input behaviour chosen by kind. Kind 0 runs detectTapGestures with a
 * TurnLambda(18) tap callback. Any other kind awaits pointer events with a TolerantClickEvent. The
 * two companion instances cover both kinds, so callers can share them instead of allocating new
 * handlers.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.SuspendingPointerInputModifierNodeImpl
import com.melrorio.xime.ui.caption.TurnLambda

class SkinTonePickerOverlayHandler(val kind: Int) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        when (kind) {
            0 -> detectTapGestures(onTap = TurnLambda(18))
            else -> (this as SuspendingPointerInputModifierNodeImpl).awaitPointerEventScope(TolerantClickEvent(2, null, 2))
        }
    }

    companion object {
        @JvmField val INSTANCE = SkinTonePickerOverlayHandler(0)

        @JvmField val EVENTS_INSTANCE = SkinTonePickerOverlayHandler(1)
    }
}
