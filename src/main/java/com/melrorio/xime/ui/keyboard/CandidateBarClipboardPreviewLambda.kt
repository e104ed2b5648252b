/*
 * Holds every argument of one clipboard preview bar and passes them, unchanged, to
 * ClipboardPreviewBar each time the composable invoke runs, so callers can hand this object around
 * as ready-made composable content.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class CandidateBarClipboardPreviewLambda internal constructor(
    private val items: kotlin.collections.List<com.melrorio.xime.rime.RimeCandidateItem>,
    private val visuals: CandidateBarVisuals,
    private val callbacks: CandidateBarCallbacks,
    private val textColor: Color,
    private val image: com.melrorio.xime.clipboard.ClipboardImage,
    private val index: kotlin.Int,
    private val width: androidx.compose.ui.unit.Dp?,
    private val height: androidx.compose.ui.unit.Dp?,
) {
    @Composable
    operator fun invoke() {
        com.melrorio.xime.ui.keyboard.ClipboardPreviewBar(items, visuals, callbacks, textColor, image, index, width, height)
    }
}
