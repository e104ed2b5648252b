/*
 * Callback that first stores a PreeditOrigin built from the current bounds, then reports a letter
 * position through onResult.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntRect

private class PreeditOriginCallback(
    val origin: MutableState<PreeditOrigin?>?,
    val bounds: MutableState<IntRect?>,
    val onResult: (Int?) -> Unit,
    val preferAfter: Boolean,
    val point: PreeditTapPoint,
    val offset: Float,
    val originOffset: Long,
    val yOffset: Float
) : Function0<Unit> {
    override fun invoke() {
            // When bounds is null the origin is cleared to null. When the origin holder itself is
            // null, nothing is stored.
            origin?.value = bounds.value?.let {
                PreeditOrigin(it, originOffset, yOffset)
            }
            // If preferAfter is set, null is reported instead of the lettersBefore count.
            onResult(
                if (preferAfter) null
                else point.lettersBefore(offset)
            )
    }
}
