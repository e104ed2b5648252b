/*
 * Computes the split gap for a rect using SplitKeyboardGeometry.resolvedGap, the preview state's
 * values and the gutter for the current mode.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density

private class KeyboardSplitGapFraction(
    private val previewState: KeyboardResizePreviewState,
    private val density: Density,
    private val floatingMode: MutableState<Boolean>,
) : (ResizeRect) -> Float {
    /**
     * The width is divided by density, so 1080 at density 2.75 gives about 392.7.
     */
    override fun invoke(rect: ResizeRect): Float =
        SplitKeyboardGeometry.resolvedGap(
            persisted = previewState.splitGapFraction,
            panelWidthPx = rect.width / density.density,
            gutterPx = SplitKeyboardGeometry.gutterDp(floatingMode.value),
            handFraction = previewState.splitPitchDp,
        )
}
