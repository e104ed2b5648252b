/*
 * Builds the ink canvas's pointer handler, which runs handwritingPenGesture once per gesture with
 * the shared stylus presence, session, eraser radius and callbacks.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * The pointer handler for the handwriting ink canvas.
 */
internal fun handwritingInkHandler(
    presence: StylusPresence,
    session: HandwritingInputSession,
    eraserRadiusPx: Float,
    onErased: () -> Unit,
    onPenLifted: () -> Unit,
    onPenMotion: (erasing: Boolean, speed: Float) -> Unit,
): PointerInputEventHandler = PointerInputEventHandler {
    // awaitEachGesture starts the routine again after all pointers have been released.
    awaitEachGesture { handwritingPenGesture(presence, session, eraserRadiusPx, onErased, onPenLifted, onPenMotion) }
}
