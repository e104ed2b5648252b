package com.melrorio.xime.service

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.melrorio.xime.settings.FrostedGlassConfig
import com.melrorio.xime.settings.HardwareToolbarEdge
import com.melrorio.xime.ui.keyboard.CandidateBarVisuals
import com.melrorio.xime.ui.keyboard.HardwareCandidateRow
import com.melrorio.xime.ui.keyboard.HardwareToolbarPosition
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.KeyboardPalette

/**
 * What the hardware keyboard's candidate window lists: the engine's candidates while composing,
 * else the predictions after a commit (an association list), none while one is still [loading].
 */
internal fun hardwareCandidatePresentation(
    state: CandidateState,
    directTyping: Boolean,
    loading: Boolean,
    limit: Int,
): HardwareCandidatePresentation =
    if (state.isComposing || state.inputText.isNotEmpty()) {
        HardwareCandidatePresentation(state.candidates, state.comments, false, state.hasPrev, state.hasNext)
    } else {
        HardwareCandidatePresentation(if (loading) emptyList() else state.predictions.take(limit), association = true)
    }

/** The surface colour of the hardware toolbar: the keyboard's [color], see-through as its glass is. */
internal fun keyboardBackdrop(scheme: KeyboardColorScheme, useDark: Boolean, color: Color, config: FrostedGlassConfig): Color =
    if (config.enabled) color.copy(alpha = config.keyOpacity) else color

/**
 * The floating candidate window of the hardware keyboard (not docked at an edge): the code typed
 * over the candidates, under the editor's cursor while it follows the cursor.
 */
@Composable
internal fun HardwareToolbarInputContent(
    directTyping: Boolean,
    candidates: CandidateState,
    state: InputUIState,
    preferences: KeyboardInputPreferences,
    presentation: HardwareCandidatePresentation,
    palette: KeyboardPalette,
    glossaryEnabled: Boolean,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    service: XimeInputMethodService,
    selected: Int,
    color: Color,
    onSelect: (Int) -> Unit,
    backdrop: () -> Color,
    useEdge: Boolean,
    linkedPhrases: Boolean,
    frostedGlass: FrostedGlassConfig,
    edge: HardwareToolbarEdge?,
    leftPressed: MutableState<Boolean>,
    rightPressed: MutableState<Boolean>,
) {
    if (useEdge || directTyping || presentation.association || presentation.words.isEmpty()) return
    // The cursor's place on screen, made relative to this window.
    val anchor = state.cursorAnchor.takeIf { state.hardwareOptions.followCursor && edge == null }
    val origin = IntArray(2).also { LocalView.current.getLocationOnScreen(it) }
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier.offset { if (anchor == null) IntOffset.Zero else IntOffset(anchor.left.toInt() - origin[0], anchor.bottom.toInt() - origin[1]) }
                .padding(8.dp).background(backdrop(), RoundedCornerShape(10.dp)).padding(4.dp)
                .testTag("hardware-candidate-window"),
        ) {
            val preedit = if (preferences.showCodeInCandidateBar) shownPreedit(candidates, state.inputProfile).ifEmpty { candidates.inputText } else ""
            if (preedit.isNotEmpty()) {
                Text(preedit, Modifier.padding(horizontal = 6.dp).testTag("hardware-preedit"), color = palette.candidateText, fontSize = 13.sp)
            }
            HardwareCandidateAccessory(state, presentation, selected, color, palette, onSelect, onPrevious, onNext, linkedPhrases, glossaryEnabled, service)
        }
    }
}

/** The candidates row the hardware toolbar and its candidate window show. */
@Composable
internal fun HardwareCandidateAccessory(
    state: InputUIState,
    presentation: HardwareCandidatePresentation,
    selected: Int,
    color: Color,
    palette: KeyboardPalette,
    onSelect: (Int) -> Unit,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    linkedPhrases: Boolean,
    glossaryEnabled: Boolean,
    service: XimeInputMethodService,
) {
    HardwareCandidateRow(
        presentation.words,
        if (glossaryEnabled || !presentation.association) presentation.comments else emptyList(),
        selected,
        CandidateBarVisuals(color, palette.candidateText, Color.Transparent, palette.accent, palette.selectedText),
        onSelect,
        presentation.hasPreviousPage,
        presentation.hasNextPage,
        onPrevious.takeUnless { presentation.association },
        onNext.takeUnless { presentation.association },
    )
}

/**
 * An empty candidate window while the engine still composes: after a pause (logged) the
 * composition is read again if nothing newer came.
 */
internal suspend fun XimeInputMethodService.refillHardwareCandidateWindow(
    candidates: CandidateState,
    windowStart: Int,
    bottomDocked: Boolean,
    position: HardwareToolbarPosition,
    box: BoxWithConstraintsScope,
    pendingPrediction: () -> Long,
) {
    logHardwareBlank(this, candidates, windowStart, bottomDocked, position, box, pendingPrediction)
    if (candidateState.value.engineRevision == candidates.engineRevision) updateUI()
}
