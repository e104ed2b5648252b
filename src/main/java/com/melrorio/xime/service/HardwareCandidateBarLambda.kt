/*
 * Composable body of the hardware candidate bar. On each run it reads the service's stored toolbar
 * bounds and the visibility flag, builds or reuses remembered callbacks that send bounds,
 * code-visibility and long-press events back to the service, and passes them with the captured
 * candidate, input and theme values to HardwareKeyboardCandidateBar. The remembered slots are read
 * in a fixed order, so that sequence must stay the same across recompositions. When Compose allows
 * it, the whole group is skipped instead.
 */
package com.melrorio.xime.service

import android.graphics.Rect
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.HardwareToolbarEdge
import com.melrorio.xime.ui.keyboard.HardwareKeyboardCandidateBar
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardPalette

internal class HardwareCandidateBarLambda(
    private val enabled: Boolean,
    private val candidateState: CandidateState,
    private val inputState: InputUIState,
    private val preferences: KeyboardInputPreferences,
    private val presentation: HardwareCandidatePresentation,
    private val palette: KeyboardPalette,
    private val enabledTwo: Boolean,
    private val onPrevious: () -> Unit,
    private val onNext: () -> Unit,
    private val service: XimeInputMethodService,
    private val fontSize: Int,
    private val radius: Long,
    private val onSelect: (Int) -> Unit,
    private val backgroundLambda: KeyboardBackgroundModifierLambda,
    private val flagA: Boolean,
    private val flagB: Boolean,
    private val config: FrostedGlassConfig,
    private val edge: HardwareToolbarEdge,
    private val visibleState: MutableState<Boolean>,
    private val editorState: MutableState<Boolean>,
) : Function2<Composer?, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        composer: Composer?,
        changed: Int,
    ) {
        val hardware = inputState.hardwareOptions
        // The first argument is false only when the low two bits of changed are 0b10, for example
        // changed 2 gives false and changed 0 gives true; shouldExecute decides from it and bit 0
        // whether this body runs or the group is skipped.
        if (composer!!.shouldExecute((changed and 0b11) != 0b10, changed and 1)) {
            // Reading these state values here subscribes this body to them, so a change to the
            // toolbar bounds or to visibility runs it again.
            val toolbarBounds = service.hardwareToolbarBounds.value
            val toolbarVisible = visibleState.value

            // Each remembered callback captures service, so it is rebuilt on first composition,
            // when the slot holds Composer.Empty, or when the service instance changes. The four
            // rememberedValue calls must keep this order because slots are matched by position.
            val boundsServiceChanged = composer.changedInstance(service)
            var onToolbarBoundsChanged: Any? = composer.rememberedValue()
            if (boundsServiceChanged || onToolbarBoundsChanged === Composer.Empty) {
                // Bounds reported by the bar are written into the service's state, which supplies
                // toolbarBounds on the next run.
                onToolbarBoundsChanged = { bounds: Rect? -> service.hardwareToolbarBounds.value = bounds }
                composer.updateRememberedValue(onToolbarBoundsChanged)
            }

            val codesServiceChanged = composer.changedInstance(service)
            var onSwitchCandidateCodesVisibleChanged: Any? = composer.rememberedValue()
            if (codesServiceChanged || onSwitchCandidateCodesVisibleChanged === Composer.Empty) {
                onSwitchCandidateCodesVisibleChanged =
                    { visible: Boolean -> service.onSwitchCandidateCodesVisibleChanged(visible) }
                composer.updateRememberedValue(onSwitchCandidateCodesVisibleChanged)
            }

            val actionServiceChanged = composer.changedInstance(service)
            var onCandidateLongPress: Any? = composer.rememberedValue()
            if (actionServiceChanged || onCandidateLongPress === Composer.Empty) {
                onCandidateLongPress =
                    { index: Int, text: String -> service.onHardwareCandidateLongPress(index, text) }
                composer.updateRememberedValue(onCandidateLongPress)
            }

            // Remembered once; only writes through to the captured state.
            var onEditorStateChanged: Any? = composer.rememberedValue()
            if (onEditorStateChanged === Composer.Empty) {
                onEditorStateChanged = { value: Boolean -> editorState.value = value }
                composer.updateRememberedValue(onEditorStateChanged)
            }

            // While enabled, the input text and preedit are passed as empty strings. Cursor-anchor
            // arguments are passed only when followCursor or avoidEditor is set, and the previous
            // and next callbacks are null in association mode.
            HardwareKeyboardCandidateBar(
                if (enabled) "" else candidateState.inputText,
                if (enabled) {
                    ""
                } else {
                    candidateState.shownPreedit(inputState.inputProfile)
                },
                presentation.words.takeUnless {
                    // Words are hidden when association mode is on but associationInWindow is off;
                    // for example, association true with associationInWindow false gives an empty
                    // list.
                    !hardware.associationInWindow && presentation.association
                }.orEmpty(),
                presentation.hasNextPage,
                presentation.hasPreviousPage,
                inputState.cursorAnchor.takeIf { hardware.followCursor },
                fontSize,
                radius,
                palette.candidateText,
                palette.accent,
                palette.selectedText,
                onSelect,
                onToolbarBoundsChanged as (Rect?) -> Unit,
                toolbarBounds,
                palette.key,
                presentation.comments,
                onPrevious.takeUnless { presentation.association },
                onNext.takeUnless { presentation.association },
                backgroundLambda,
                flagA,
                onSwitchCandidateCodesVisibleChanged as (Boolean) -> Unit,
                flagB,
                preferences.showCodeInCandidateBar,
                config,
                inputState.cursorAnchor.takeIf { hardware.avoidEditor },
                enabledTwo && !presentation.association,
                onCandidateLongPress as (Int, String) -> Unit,
                edge,
                inputState.cursorAnchor,
                inputState.editorBounds,
                toolbarVisible,
                onEditorStateChanged as (Boolean) -> Unit,
                composer,
                0,
            )
        } else {
            // The previously emitted bar stays in place without running its body.
            composer.skipToGroupEnd()
        }
    }
}
