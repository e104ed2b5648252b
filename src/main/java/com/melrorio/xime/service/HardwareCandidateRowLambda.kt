/*
 * Composable body of a hardware candidate row. Unless Compose lets it skip, it trims the word
 * list, builds the bar visuals with a transparent background, and remembers a long-press callback
 * bound to the service. It then hands everything to HardwareCandidateRow, withholding the paging
 * callbacks and the second flag in association mode.
 */
package com.melrorio.xime.service

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.melrorio.xime.ui.keyboard.CandidateBarVisuals
import com.melrorio.xime.ui.keyboard.HardwareCandidateRow
import com.melrorio.xime.ui.theme.KeyboardPalette

internal class HardwareCandidateRowLambda(
    private val state: InputUIState,
    private val presentation: HardwareCandidatePresentation,
    private val fontSize: Int,
    private val radius: Long,
    private val palette: KeyboardPalette,
    private val onSelect: (Int) -> Unit,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit,
    private val enabled: Boolean,
    private val enabledTwo: Boolean,
    private val service: XimeInputMethodService,
) : Function2<Composer?, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        val presentationModifier = composer!!.shouldExecute((changed and 0b11) != 0b10, changed and 1)
        if (presentationModifier) {
            // With the bottom bar option on, only the first nine words are shown; for example, 12
            // words become 9 and 5 stay 5. With the option off, the full list is passed.
            val candidates =
                presentation.words.takeIf {
                    !state.hardwareOptions.bottomBar
                } ?: presentation.words.take(9)
            val visuals =
                CandidateBarVisuals(
                    radius,
                    palette.candidateText,
                    Color.Transparent,
                    palette.accent,
                    palette.selectedText,
                )

            // The callback is rebuilt only on first composition or when the service instance
            // changes, so the row keeps one callback object across recompositions.
            val serviceChanged = composer.changedInstance(service)
            var onCandidateLongPress: Any? = composer.rememberedValue()
            if (serviceChanged || onCandidateLongPress === Composer.Empty) {
                onCandidateLongPress =
                    { index: Int, text: String -> service.onHardwareCandidateLongPress(index, text) }
                composer.updateRememberedValue(onCandidateLongPress)
            }

            // Previous and next are null in association mode, and enabledTwo reaches the row only
            // outside that mode.
            HardwareCandidateRow(
                candidates,
                presentation.comments,
                fontSize,
                presentation.hasPreviousPage,
                presentation.hasNextPage,
                visuals,
                onSelect,
                onPrevious.takeUnless { presentation.association },
                onNext.takeUnless { presentation.association },
                enabled,
                enabledTwo && !presentation.association,
                onCandidateLongPress as (Int, String) -> Unit,
                composer,
                0,
            )
        } else {
            // The parameters are treated as unchanged, so the earlier row is kept.
            composer.skipToGroupEnd()
        }
    }
}
