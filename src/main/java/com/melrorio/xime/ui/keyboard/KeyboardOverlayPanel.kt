package com.melrorio.xime.ui.keyboard

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.gloss.CandidateGlossary
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.menubar.ConnectedClipboardBoard
import com.melrorio.xime.ui.menubar.ToolbarCustomizeView
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/** The overlays whose pages the bars draw over the keys: the menu, the clipboard, arranging, split words. */
val OverlayRoute.isBarPanel: Boolean
    get() = this is OverlayRoute.Menu || this is OverlayRoute.Clipboard ||
        this is OverlayRoute.ToolbarCustomize || this is OverlayRoute.SplitWords

/**
 * The toolbar's and the menu's buttons, in the order [ids] gives them; a button that does not
 * apply now is left out (see [quickAction]).
 */
@Composable
internal fun rememberToolbarActions(
    ids: List<String>,
    state: KeyboardUiState,
    page: KeyboardPage,
    model: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    inputPreferences: KeyboardInputPreferences,
    pendingHandwritingSettings: MutableState<KeyboardPage.Overlay?>,
): List<ToolbarAction> {
    val context = LocalContext.current
    val toggles = QuickToggleStates(
        SettingsPreferences.isSoundEnabled(context),
        SettingsPreferences.getHapticMode(context) != "disabled",
        SettingsPreferences.isIncognito(context),
    )
    return remember(ids, state, page, model, callbacks, inputPreferences, toggles) {
        ids.mapNotNull { id ->
            quickAction(
                state, context, false, false, inputPreferences, true, page, model, toggles, callbacks,
                pendingHandwritingSettings, {}, id,
            )
        }
    }
}

/**
 * The page an overlay of the bars shows in place of the keys (the source form of the keyboard
 * view's overlay box for these routes): the menu's buttons, the clipboard board, the arrangement
 * of the toolbar and menu, and the split words of a text.
 */
@Composable
internal fun KeyboardOverlayPanel(
    route: OverlayRoute,
    state: KeyboardUiState,
    model: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    menuItems: List<ToolbarAction>,
    textColor: Color,
    iconColor: Color,
    accentColor: Color,
    dividerColor: Color,
    modifier: Modifier,
) {
    val context = LocalContext.current
    when (route) {
        is OverlayRoute.Menu -> {
            // Rebuilt from the state on every pass.
            val menuBarState = MenuBarState(
                state.isDarkTheme, state.darkMode, textColor, iconColor, accentColor,
                state.isFloatingMode, state.schemaSwitches, state.isAsciiMode,
            )
            MenuBar(menuBarState, menuItems, modifier.fillMaxSize())
        }
        is OverlayRoute.Clipboard -> {
            val manager = remember(context) { ClipboardManager.getInstance(context) }
            val systemClipboard = LocalClipboardManager.current
            ConnectedClipboardBoard(
                state.clipboardItems,
                searchOpen = false,
                backdropAttached = false,
                onClearUnpinned = { manager.clearUnpinned() },
                onOpenSettings = { model.openFullSettings() },
                onCommit = { callbacks.onClipboardCommit(it) },
                onRemove = { callbacks.onClipboardDelete(it) },
                // A clip is edited in the quick-send form.
                onEdit = { callbacks.onShowQuickSendForm?.invoke(it) },
                onPin = { item, pinned -> manager.setPinned(item.id, pinned) },
                onCopy = { systemClipboard.setText(AnnotatedString(it)) },
                onSearchChange = { _, _ -> },
                onPasteFallback = { manager.getCurrentClipboardText()?.let { callbacks.onCommitText?.invoke(it) } },
                onSearchRequest = callbacks.onClipboardSearchOpen,
                modifier = modifier.fillMaxSize(),
                onClose = { model.closeOverlay() },
                onImageCommit = { callbacks.onClipboardImageSelect?.invoke(it) },
            )
        }
        is OverlayRoute.ToolbarCustomize -> ToolbarCustomizeView(
            state.toolbarButtons, state.menuButtons, state.toolbarPluginButtons,
            accentColor, textColor, dividerColor, iconColor,
            callbacks.onUpdateQuickActions, { model.closeOverlay() }, 0.dp, modifier.fillMaxSize(),
        )
        is OverlayRoute.SplitWords -> SplitWordsView(
            route.text, textColor, model,
            { model.closeOverlay() }, { model.closeOverlay() }, { callbacks.onCommitText?.invoke(it) },
            0, modifier.fillMaxSize(),
        )
        else -> Unit
    }
}

/**
 * The expanded candidate page in place of the keys: the engine's loaded candidates (the bar's
 * own while no more are loaded; read again for each new composition) with their glosses, or the
 * associations. A pick goes to the service by its place in the list shown; collapsing folds the page.
 */
@Composable
internal fun ExpandedCandidatePage(
    candidates: CandidateState,
    state: KeyboardUiState,
    model: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    singleCharFilter: Boolean,
    backgroundColor: Color,
    textColor: Color,
    keyColor: Color,
    accentColor: Color,
    modifier: Modifier,
    onHold: (CandidateEntry) -> Unit,
    t9Controller: T9InputController? = null,
) {
    val loaded = candidates.expandedCandidatesLoaded && candidates.expandedCandidates.isNotEmpty()
    // A new composition (a syllable picked on the rail) empties the engine's list: it is read again.
    LaunchedEffect(candidates.engineRevision, candidates.expandedCandidatesLoaded) {
        if (candidates.isComposing && !candidates.expandedCandidatesLoaded) callbacks.onRequestExpandedCandidates?.invoke()
    }
    val listed = if (loaded) {
        candidates.expandedCandidates
    } else {
        candidates.candidates.mapIndexed { i, text -> RimeCandidate(text, candidates.comments.getOrElse(i) { "" }) }
    }
    // Chinese words get the glossary's gloss after the engine's comment.
    val glossed = !state.isAsciiMode && state.inputProfile.language == InputLanguage.CHINESE
    val shown = remember(listed, glossed, CandidateGlossary.revisionState.intValue) {
        if (!glossed) listed
        else CandidateGlossary.annotate(CandidateGlossary.table, listed.map { it.text }, listed.map { it.comment })
            .mapIndexed { i, comment -> listed[i].copy(comment = comment) }
    }
    val select: (Int) -> Unit = if (loaded) {
        callbacks.onGlobalCandidateSelect ?: callbacks.onCandidateSelect
    } else {
        callbacks.onCandidateSelect
    }
    val collapse = { model.setCandidatePageExpanded(false) }
    // The rail: the syllables the code may start with (the nine-key pad's, else the engine's for a pinyin
    // composition), the one chosen lit; a pick spells the code's start with it.
    val choices = remember(state.inputSessionId, state.currentSchemaId) { mutableStateOf<PinyinSyllableChoices?>(null) }
    val readsChoices = t9Controller == null && !state.isAsciiMode && state.inputProfile.language == InputLanguage.CHINESE &&
        state.inputProfile.capabilities.editablePinyin && candidates.isComposing
    LaunchedEffect(readsChoices, candidates.engineRevision) {
        if (readsChoices) callbacks.onReadPinyinSyllableChoices?.invoke(candidates.engineRevision) { choices.value = it }
    }
    val engineChoices = choices.value?.takeIf { readsChoices && it.engineRevision == candidates.engineRevision }
    val syllables = t9Controller?.pinyinOptions(candidates.inputText) ?: engineChoices?.labels.orEmpty()
    val chosen = t9Controller?.takeIf { it.leftPanelState == T9InputController.LeftPanelState.SELECTION }
        ?.let { it.firstOptions.indexOf(it.selectedOption) } ?: engineChoices?.selectedIndex ?: -1
    CandidatePage(
        CandidatePageState(
            shown, candidates.engineRevision, candidates.associationCandidates,
            backgroundColor, textColor, keyColor, 0, singleCharFilter, null, syllables, emptyList(),
            false, chosen, accentColor, state.enterKeyText, false, null, state.isFloatingMode,
        ),
        CandidatePageCallbacks(
            onCandidateSelect = { index -> select(index); collapse() },
            onAssociationSelect = callbacks.onAssociationSelect,
            onToggleSingleCharFilter = { model._singleCharFilter.value = !model._singleCharFilter.value },
            // A held word of the whole list opens the card (by its place in the list).
            onCandidateLongPress = if (loaded) ({ index -> onHold(CandidateEntry(shown[index].text, index)) }) else callbacks.onCandidateLongPress,
            onRailPinyinSelect = t9Controller?.let { t9 -> { index -> t9.firstOptions.getOrNull(index)?.let(t9::onChoiceSelected) } }
                ?: engineChoices?.let { shownChoices ->
                    { index -> callbacks.onSelectPinyinSyllable?.invoke(shownChoices, index) { choices.value = it } }
                },
            onCommitText = callbacks.onCommitText,
            onDelete = { callbacks.onKeyPress("delete", false) },
            onClear = null,
            onEnter = { callbacks.onKeyPress("enter", false) },
            onKeyPressDown = callbacks.onKeyPressDown,
            onKeyRelease = callbacks.onKeyRelease,
            onClearComposition = null,
            onUndoClear = null,
            onCollapse = collapse,
        ),
        modifier,
        model.expandedPageScrollEvents,
        collapse,
    )
}
