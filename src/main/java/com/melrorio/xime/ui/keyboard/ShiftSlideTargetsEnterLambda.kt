package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

/** Registers [key] as an enter target once its bounds have been measured. */
internal fun shiftSlideEnterRegistrar(
    targets: ShiftSlideTargets,
    key: Any,
    boundsState: MutableState<Rect>,
): () -> Unit = {
    if (boundsState.value != Rect.Zero) {
        // Rect.Zero means the key is not measured yet, so it is not registered as a zero-size
        // target.
        targets.putEnter(key, boundsState.value)
    }
}
