package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater

/**
 * Wraps CandidateBarPreview with the given colors. The scale is passed through without the cap of
 * 22 used in the full preview.
 */
class ThemePreviewSheetLambda19(
    val candidateBarColor: Long,
    val candidateTextColor: Long,
    val candidateHighlightColor: Long,
    val candidateBarScale: Int,
    unused: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * The changed value received here is ignored, and the flags sent on are built from the
     * constant 0b1.
     */
    override fun invoke(composer: Composer, changed: Int) {
        CandidateBarPreview(
            candidateBarColor,
            candidateTextColor,
            candidateHighlightColor,
            candidateBarScale,
            composer,
            Updater.updateChangedFlags(0b1),
        )
    }
}
