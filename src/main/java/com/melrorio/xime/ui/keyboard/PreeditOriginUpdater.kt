/*
 * Wraps the visible candidate window in a vertically inset PreeditOrigin with fixed animation
 * settings. When invoked with an index, it publishes that origin into shared Compose state and
 * then reports the same index through onMeasured.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.IntRect

class PreeditOriginUpdater(
    private val candidateViewHeight: MutableState<PreeditOrigin?>?,
    private val visibleCandidateRange: MutableState<IntRect?>,
    private val onMeasured: (Int) -> Unit,
    private val pillFrameVerticalInset: Int,
    private val pillFrameAnimationDurationMs: Long,
    private val pillFrameAnimationEasing: Float,
) : Function1<Int, Unit> {
    override fun invoke(index: Int) {
        // Nothing is written when the target state is null, and a null visible range stores null.
        // Otherwise only top and bottom shrink by the inset, so with top 10, bottom 50 and an
        // inset of 4 the origin spans 14 to 46 with left and right unchanged.
        candidateViewHeight?.value =
            visibleCandidateRange.value?.let { window ->
                PreeditOrigin(
                    IntRect(
                            left = window.left,
                            top =
                                window.top +
                                    pillFrameVerticalInset,
                            right = window.right,
                            bottom =
                                window.bottom -
                                    pillFrameVerticalInset,
                        ),
                    pillFrameAnimationDurationMs,
                    pillFrameAnimationEasing,
                )
            }
        // Runs after the origin is stored, whether or not one was produced, so onMeasured can read
        // the updated state.
        onMeasured(index)
    }
}
