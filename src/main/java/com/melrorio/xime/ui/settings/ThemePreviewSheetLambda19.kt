/*
 * Adapts CandidateBarPreview to a (Composer, Int) function by passing the composer and a block to
 * invokeComposable. Inside the block, each stored Long is reinterpreted bit for bit through
 * toULong as a Color value, and candidateBarScale is passed as is.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.runtime.updateChangedFlags
import com.melrorio.xime.ui.i18n.invokeComposable

class ThemePreviewSheetLambda19(
    val candidateBarColor: Long,
    val candidateTextColor: Long,
    val candidateHighlightColor: Long,
    val candidateBarScale: Int,
    unused: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * The changed value received here is ignored.
     */
    override fun invoke(composer: Composer, changed: Int) {
        invokeComposable(composer) {
            CandidateBarPreview(
                Color(candidateBarColor.toULong()),
                Color(candidateTextColor.toULong()),
                Color(candidateHighlightColor.toULong()),
                candidateBarScale,
            )
        }
    }
}
