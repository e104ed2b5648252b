/*
 * Builds the floating toolbar shown while a hardware keyboard is in use, working out its position,
 * candidate window, annotations and callbacks from the service and the current UI state on each
 * composition. The constructor holds values fixed for the instance, and invoking it inside a
 * BoxWithConstraints scope reads the service's candidate state, prediction status and key-router
 * navigation. The candidate list is shaped in order: presentation, windowing, then glossary
 * swapping or annotation. The result feeds both the locale-scoped input content and the toolbar,
 * with most actions sent back to the service through lambdas. If composing leaves the window
 * empty, a launched effect asks the service to refill it.
 */
package com.melrorio.xime.service

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.melrorio.xime.gloss.CandidateGlossary
import com.melrorio.xime.keyboard.KeyboardPanelLaunch
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.ui.keyboard.HardwareKeyboardToolbar
import com.melrorio.xime.ui.keyboard.HardwareToolbarPosition
import com.melrorio.xime.ui.keyboard.KeyboardInputActions
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.ProvideInputTextLocale
import com.melrorio.xime.ui.keyboard.isBottomDocked
import com.melrorio.xime.ui.keyboard.rememberKeyboardInputPreferences
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.ui.theme.KeyboardPalette
import com.melrorio.xime.ui.theme.compositionIsAllCapitals

class HardwareToolbarContent(
    private val service: XimeInputMethodService,
    private val state: InputUIState,
    private val useDark: Boolean,
    private val preferences: KeyboardInputPreferences,
    private val palette: KeyboardPalette,
    private val color: Color,
    private val scheme: KeyboardColorScheme,
) {
    @Composable
    operator fun invoke(impl: BoxWithConstraintsScope) {
        // SideEffect runs after every successful composition, so the service always holds the
        // latest constraints of the enclosing box.
        SideEffect { service.updateHardwareToolbarConstraints(impl.constraints) }

        // Preview mode applies only when the settings preview editor shows the Hardware example,
        // and it bypasses live position, edge and candidate state below.
        val panelPreview = service.settingsPreviewEditor &&
            service.settingsExample == KeyboardPanelLaunch.Example.Hardware

        // In preview the toolbar is pinned at (0.5f, 1f) instead of the stored position.
        val position = if (panelPreview) {
            HardwareToolbarPosition(0.5f, 1f)}
        else {
            service.hardwareToolbarPositionFor(state.hardwareOptions)
        }

        val fixedEdge = if (panelPreview) null else state.hardwareOptions.fixedEdge

        val edge = fixedEdge

        // A fixed edge forces docking even when the dockAtEdge option is off.
        val dockAtEdge = edge != null || state.hardwareOptions.dockAtEdge

        // Edge layout needs bottom docking and a box at least 336dp wide; a 320dp box falls back
        // to the non-edge layout.
        val useEdge = isBottomDocked(position, dockAtEdge) && impl.maxWidth >= 336.dp
        val capturedConfig = rememberKeyboardInputPreferences(useDark).frostedGlass
        val capture = { keyboardBackdrop(scheme, useDark, color, capturedConfig) }

        // Direct typing means letters go straight to the editor, either in ASCII mode or for
        // languages that type letters directly, and it is never on in preview.
        val directTyping =
            !panelPreview && (state.isAsciiMode || state.inputProfile.language.typesLettersDirectly)

        // Collected as state so a change in the pending request recomposes the toolbar; any
        // nonzero value counts as loading below.
        val latestRequest by
            service.predictionManager.latest.pendingRequest.collectAsState()

        val selectionCandidates =
            if (panelPreview) service.previewCandidates else service.candidateState.value

        val selectionStart = if (panelPreview) 0 else service.keyRouter.hardwareNavigation.windowStart(selectionCandidates)

        // Linked phrases are off when typing directly or when the composed input is all capitals.
        val linkedPhrases = !directTyping && !compositionIsAllCapitals(selectionCandidates.inputText)

        // Read so that glossary changes recompose the toolbar.
        CandidateGlossary.revisionState.intValue

        // The glossary applies only to Chinese, outside direct typing, and only once a table has
        // loaded.
        val glossaryEnabled = !directTyping && state.inputProfile.language == InputLanguage.CHINESE && CandidateGlossary.table != null

        val loading = latestRequest != 0L

        val selectionCandidate = hardwareCandidatePresentation (selectionCandidates, directTyping, loading, 10)

        // Reading hardwareSelectionRevision makes selection moves recompose; compact UI takes the
        // page size from the navigation step, otherwise pages hold 10, so a start of 10 shows
        // window(10, 10).
        val selectionLimit = if (panelPreview) 10 else {
            service.keyRouter.hardwareSelectionRevision.intValue
            if (service.keyRouter.service.uiState.value.isCompact) service.keyRouter.hardwareNavigation.step(selectionCandidates, selectionStart) else 10
        }

        val candidate = selectionCandidate.window(selectionStart, selectionLimit)

        // Three cases: association, direct typing or a non-Chinese language pass the window
        // through unchanged; a held physical Shift with zhuyin inactive swaps words and comments;
        // otherwise comments are annotated from the glossary table.
        val zhuyinHardwareActive =
            if (directTyping || candidate.association || state.inputProfile.language != InputLanguage.CHINESE)
                candidate
            else if (CandidateGlossary.physicalShiftHeld.value && !service.keyRouter.zhuyinActive()) {
                val (words, comments) =
                    CandidateGlossary.swapped(candidate.words, candidate.comments)
                candidate.copy(words = words, comments = comments)
            } else {
                candidate.copy(
                    comments = CandidateGlossary.annotate(CandidateGlossary.table, candidate.words, candidate.comments)
                )
            }

        // Only an empty window during live composing, or with input text still present, triggers a
        // refill.
        if (!directTyping && !panelPreview && zhuyinHardwareActive.words.isEmpty() && (selectionCandidates.isComposing || selectionCandidates.inputText.isNotEmpty())
        ) {
            // Keyed on engine revision and window start, so a new engine result or a scroll
            // restarts the effect; the lambda reads the collected request state at call time
            // rather than the value captured here.
            LaunchedEffect(selectionCandidates.engineRevision, selectionStart) {
                // Refill the empty candidate window once the engine has caught up.
                service.refillHardwareCandidateWindow(selectionCandidates, selectionStart, useEdge, position, impl) { latestRequest }
            }
        }

        // Minus one marks no selection while typing directly; otherwise the selected index comes
        // from the snapshot, defaulting to 0, and reading the revision recomposes when the
        // selection moves.
        val snapshotSelectionRevision =
            if (directTyping) -1
            else {
                val snapshot = service.keyRouter.hardwareCandidateSnapshot(
                    selectionCandidates,
                    directTyping,
                    loading,
                )

                service.keyRouter.hardwareSelectionRevision.intValue

                service.keyRouter.hardwareNavigation.selectedIndex(snapshot) ?: 0
            }

        // ASCII mode overrides the language badge.
        val badge = if (state.isAsciiMode) "EN" else state.inputProfile.language.badge()

        // The callback closes over the displayed window and its start, so the index refers to what
        // the user sees.
        val selectCandidate: (Int) -> Unit = { index ->
            service.selectHardwareCandidate(zhuyinHardwareActive, index, directTyping, state, selectionCandidates, selectionStart)
        }

        val previousCandidatePage: () -> Unit = { service.previousCandidatePage(selectionCandidates) }
        val nextCandidatePage: () -> Unit = { service.nextCandidatePage(selectionCandidates) }
        // These remembered pressed flags are shared by the input content and the toolbar; the
        // right flag drives menuExpanded and the toolbar sets the left one.
        val candidateLeftPressed = remember { mutableStateOf(false) }
        val candidateRightPressed = remember { mutableStateOf(false) }
        val currentInputLanguage = state.inputProfile.language
        val currentInputScheme = state.inputProfile.scheme
        val currentTraditionalOutput = preferences.traditionalOutput
        // Text inside is given a locale chosen from the input language, scheme and
        // traditional-output setting.
        ProvideInputTextLocale(
            currentInputLanguage,
            currentInputScheme,
            currentTraditionalOutput,
        ) {
            HardwareToolbarInputContent(
                directTyping, selectionCandidates, state, preferences, zhuyinHardwareActive, palette, glossaryEnabled,
                previousCandidatePage, nextCandidatePage, service, snapshotSelectionRevision, color, selectCandidate,
                capture, useEdge, linkedPhrases, capturedConfig, edge, candidateLeftPressed, candidateRightPressed,
            )
        }

        val candidateSelected = palette.selectedText
        val candidateBackground = palette.accent
        // Null when speech-to-text is disabled.
        val candidateToggleSpeech: (() -> Unit)? = if (state.isSttEnabled) { { service.toggleSpeechInput() } } else null
        val isVoiceMode = state.isVoiceMode
        // While deploying, the first line of the deployment message is shown, falling back to a
        // fixed message when blank; otherwise no status.
        val statusText = if (state.isDeploying) state.deploymentMessage.lineSequence().firstOrNull().orEmpty().ifBlank { "词库加载中，请稍候" } else null

        val availableLayouts = InputModes.available(state.schemas, emptyList())
        val toggleLetterLanguage: (String) -> Unit = { layoutId -> service.selectInputLayout(layoutId) }
        // ASCII mode reports the reserved id "__xime_english" as the current schema instead of the
        // real one.
        val availableCallbacks = KeyboardInputActions(
            isAsciiMode = state.isAsciiMode,
            modeSchemaIds = availableLayouts.map { it.schemaId },
            currentSchemaId = if (state.isAsciiMode) "__xime_english" else state.currentSchemaId,
            onModeSelected = toggleLetterLanguage,
        )

        val screenTop = state.cursorAnchor
        val onCollapse = state.editorBounds
        // Avoiding the editor applies only without a fixed edge, while a lock or a fixed edge
        // counts as an explicit position.
        val keepTypingVisible = state.hardwareOptions.avoidEditor && edge == null
        val hasExplicitPosition = state.hardwareOptions.lockPosition || edge != null
        val side = state.hardwareOptions.bottomBar
        val upper = service.hardwareCapsLockState.value

        // No accessory is built when the window has no words.
        val accessory: (@Composable () -> Unit)? = if (zhuyinHardwareActive.words.isEmpty()) {
            null
        } else {
            {
                HardwareCandidateAccessory(
                    state, zhuyinHardwareActive, snapshotSelectionRevision, color, palette, selectCandidate,
                    previousCandidatePage, nextCandidatePage, linkedPhrases, glossaryEnabled, service,
                )
            }
        }

        // Association results use the separate association display only when they are not set to
        // appear in the window.
        val association = zhuyinHardwareActive.association && !state.hardwareOptions.associationInWindow
        val loadingMore = !directTyping && loading
        // The toolbar is hidden for association results; otherwise it shows with words, or while
        // composing or holding input text outside direct typing.
        val visible = !zhuyinHardwareActive.association && (zhuyinHardwareActive.words.isNotEmpty() || !directTyping && (selectionCandidates.isComposing || selectionCandidates.inputText.isNotEmpty()))

        val engineRevisionSnapshot =
            selectionCandidates.engineRevision

        // Preedit appears only in edge layout with code display on, falling back to the raw input
        // text when the shown preedit is empty.
        val preedit = if (useEdge && !directTyping && preferences.showCodeInCandidateBar) {
            shownPreedit(selectionCandidates, state.inputProfile).ifEmpty { selectionCandidates.inputText }
        } else {
            ""
        }

        val menuExpanded = candidateRightPressed.value

        val view = palette.candidateText

        val toggleInputMode: () -> Unit = { service.toggleInputMode() }
        val hideKeyboard: () -> Unit = { service.hideKeyboard() }
        val openSchemaPicker: () -> Unit = { service.openSchemaPicker() }
        val openLanguagePicker: () -> Unit = { service.toggleLetterLanguage() }
        val insertText: (String) -> Unit = { text -> service.commitText(text) }
        val moveToolbar: (HardwareToolbarPosition) -> Unit = { newPosition -> service.moveHardwareToolbar(newPosition) }
        val toggleFloating: () -> Unit = { service.toggleFloating() }
        val setCandidateLeftPressed: (Boolean) -> Unit = { pressed -> candidateLeftPressed.value = pressed }

        // Arguments are positional, so their order must match the toolbar's parameter list
        // exactly.
        HardwareKeyboardToolbar(
            toggleInputMode,
            hideKeyboard,
            openSchemaPicker,
            openLanguagePicker,
            color,
            view,
            insertText,
            position,
            moveToolbar,
            screenTop,
            onCollapse,
            keepTypingVisible,
            dockAtEdge,
            availableCallbacks,
            capture,
            useEdge,
            accessory,
            association,
            loadingMore,
            visible,
            engineRevisionSnapshot,
            badge,
            capturedConfig,
            candidateSelected,
            candidateBackground,
            candidateToggleSpeech,
            isVoiceMode,
            side,
            toggleFloating,
            statusText,
            upper,
            hasExplicitPosition,
            preedit,
            menuExpanded,
            setCandidateLeftPressed,
        )
    }
}
