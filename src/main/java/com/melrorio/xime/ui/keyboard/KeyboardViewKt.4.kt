package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.ToolbarAction
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.keyboard.ToolbarPressMenu
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.service.originalRemainingStart
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.caption.CaptionPlugin
import com.melrorio.xime.ui.settings.MenuSettingsTitles
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsSearchEntry
import com.melrorio.xime.ui.settings.SettingsSearchIndex
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * Builds the toolbar entry for one button id, or returns null to leave the button out when the id
 * is unknown or the button does not apply to the current state.
 */
private fun quickAction(
    kb: KeyboardUiState,
    context: Context,
    hasTextSelection: Boolean,
    canUndoTextOperation: Boolean,
    cursorGestureSettings: KeyboardInputPreferences,
    frostedGlassEnabled: Boolean,
    page: KeyboardPage,
    viewModel: KeyboardViewModel,
    toggles: QuickToggleStates,
    callbacks: KeyboardCallbacks,
    actions: KeyboardLayoutState,
    pendingHandwritingSettings: MutableState<KeyboardPage.Overlay?>,
    onRun: () -> Unit,
    id: String,
): ToolbarAction? {
    // Builtin ids win over plugin ids; an id matching neither gives null.
    val item: ToolbarButtonItem = ToolbarButton.fromId(id)?.let { ToolbarButtonItem.Builtin(it) }
        ?: kb.toolbarPluginButtons.firstOrNull { it.id == id }
        ?: return null
    // In ASCII mode the full-shape switch is never looked up, so button 15 is dropped and
    // FULL_SHAPE is never shown as selected.
    val fullshapeSchemaState = if (!kb.isAsciiMode) {
        kb.schemaSwitches.firstOrNull { it.name == "full_shape" }
    } else {
        null
    }
    val builtin = item as? ToolbarButtonItem.Builtin
    val plugin = item as? ToolbarButtonItem.Plugin
    // Builtin buttons are matched by their position in ToolbarButton.
    val action: () -> Unit = when (item) {
        is ToolbarButtonItem.Builtin -> when (item.button.ordinal) {
            // Reordering ToolbarButton entries changes which branch each button runs, because this
            // is keyed on ordinals and not on names.
            0 -> {
                { viewModel.openFullSettings(1) }
            }
            1 -> {
                { viewModel.openFullSettings(3) }
            }
            2 -> {
                { viewModel.openFullSettings(4) }
            }
            3 -> {
                { viewModel.openFullSettings(5) }
            }
            4 -> {
                { viewModel.openFullSettings(6) }
            }
            5 -> {{ callbacks.onShowAbout() }}
            6 -> {
                {
                    // Stored before openFullSettings(21), so it already holds the active layout's
                    // id when that page opens.
                    actions.editSettingsKeyboardId = kb.inputProfile.layout.id
                    viewModel.openFullSettings(21)
                }
            }
            7 -> {{ viewModel.openFullSettings(7) }}
            8 -> {
                if (kb.isSttEnabled) {
                    {
                        // The host callback takes priority; startSpeechInput runs only when no
                        // onToolbarAction is set.
                        callbacks.onToolbarAction?.invoke("speech_input") ?: run {
                            startSpeechInput(context, kb, actions)
                        }
                    }
                } else {
                    return null
                }
            }
            9 -> {{ viewModel.openFullSettings(2) }}
            10 -> {
                // Hidden unless the preference is explicitly true; it defaults to false.
                if (SettingsPreferences.getPrefsPublic(context).getBoolean("caption_plugin_active", false)) {
                    { CaptionPlugin.toggle(context, viewModel) }
                } else {
                    return null
                }
            }
            11 -> {{ KeyboardFeedback.toggleSound(context, toggles) }}
            12 -> {
                {
                    viewModel.toggleSchemaSwitch("multi_schema")
                    callbacks.onSchemaChanged?.invoke()
                }
            }
            13 -> {{ KeyboardFeedback.toggleVibration(context) }}
            14 -> {{
                // Clears any pending handwriting overlay, then flips incognito and persists the
                // new value.
                pendingHandwritingSettings.value = null
                toggles.incognito = !toggles.incognito
                SettingsPreferences.setIncognito(context, toggles.incognito)
            }}
            15 -> {
                if (fullshapeSchemaState != null) {
                    { callbacks.onSchemaSwitchToggle?.invoke(fullshapeSchemaState) }
                } else {
                    return null
                }
            }
            16 -> {
                if (frostedGlassEnabled) {
                    {
                        // Writes the negation of the current setting, so each press alternates.
                        SettingsPreferences.setFrostedGlass(
                            context,
                            !cursorGestureSettings.frostedGlass.enabled,
                        )
                    }
                } else {
                    return null
                }
            }
            17, 18, 19, 20, 21 -> {
                val kind = kb.inputProfile.layout.kind
                // Only ordinals 17 to 21 reach here, so else never runs.
                val available = when (item.button.ordinal) {
                    17 -> kind == LayoutKind.ALPHABETIC || kind == LayoutKind.T9
                    18 -> kind == LayoutKind.T9
                    19 -> kind == LayoutKind.MERGED
                    20 -> kind == LayoutKind.KANA_KEYPAD
                    21 -> kind in setOf(LayoutKind.T9, LayoutKind.MERGED, LayoutKind.KANA_KEYPAD)
                    else -> true
                }
                // GLIDE also needs a selection, ASCII mode or an undoable edit, and a cursor
                // gesture mode other than KEYBOARD.
                if (available &&
                    (item.button != ToolbarButton.GLIDE ||
                        ((hasTextSelection || kb.isAsciiMode || canUndoTextOperation) &&
                            cursorGestureSettings.cursorGesture != CursorGestureMode.KEYBOARD))
                ) {
                    {
                        toggleGesture(
                            item.button,
                            context,
                            cursorGestureSettings,
                            canUndoTextOperation,
                            hasTextSelection,
                        )
                    }
                } else {
                    return null
                }
            }
            // A new ToolbarButton entry with an ordinal above 22 throws here until it gets a
            // branch.
            22 -> {{ viewModel.clearComposition() }}
            else -> throw NoWhenBranchMatchedException()
        }
        is ToolbarButtonItem.Plugin -> {{ callbacks.onPluginButton?.invoke(item, kb) }}
    }
    // Builtins get help only if their menu title matches a search entry. Plugins always get an
    // entry for their own plugin page. With no match, helpAction is null and there is no
    // long-press help.
    val settingLookup = builtin?.button?.let { MenuSettingsTitles[it] }?.let { t ->
        SettingsSearchIndex.firstOrNull { it.title == t }
    } ?: plugin?.let {
        SettingsSearchEntry(it.label, "", PluginEntries.pluginPageRoute(it.pluginId))
    }
    val helpAction = settingLookup?.let { { onRun(); callbacks.onShowSettingsEntry(it); viewModel.openFullSettings() } }
    // Only "open_panel" plugins get a menu, and only when both quick-option callbacks are set.
    val longPressMenu = plugin?.let { button ->
        button.takeIf { it.action == "open_panel" }?.let { openPanel ->
            val quickOptions = callbacks.onToolPanelQuickOptions
            val quickSelect = callbacks.onToolPanelQuickSelect
            if (quickOptions == null || quickSelect == null) {
                null
            } else {
                ToolbarPressMenu(
                    items = { quickOptions(openPanel) },
                    onSelect = {
                        onRun()
                        quickSelect(openPanel, it)
                    },
                )
            }
        }
    }
    // Selected only while the panel is open and owned by this plugin.
    val pluginSelected = plugin?.takeIf { it.action == "open_panel" }?.let { button ->
        kb.toolPanelVisible && kb.toolPanelPluginId == button.pluginId
    } == true
    val selected = plugin?.let { pluginSelected } ?: builtin?.let { action ->
        when (action.button) {
            ToolbarButton.EDIT -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Edit
            ToolbarButton.EMOJI -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Emoji
            // Clipboard routes are matched by type rather than by equality.
            ToolbarButton.CLIPBOARD -> (page as? KeyboardPage.Overlay)?.route is OverlayRoute.Clipboard
            ToolbarButton.OCR -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Ocr
            ToolbarButton.SYMBOL -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.Symbol
            ToolbarButton.SCHEMA -> (page as? KeyboardPage.Overlay)?.route == OverlayRoute.SchemaList
            // Not shown as selected while any overlay covers the keyboard.
            ToolbarButton.HANDWRITING_LOOKUP -> (kb.isHandwritingMode || viewModel.hasTemporaryHandwriting) &&
                page !is KeyboardPage.Overlay
            ToolbarButton.VOICE -> kb.voiceSticky
            ToolbarButton.SOUND -> toggles.sound || toggles.vibration
            ToolbarButton.FLOATING -> kb.isFloatingMode
            ToolbarButton.GLASS -> cursorGestureSettings.frostedGlass.enabled
            ToolbarButton.INCOGNITO -> toggles.incognito
            in ToolbarButton.LAYOUT_GESTURES -> gestureOn(action.button, cursorGestureSettings, canUndoTextOperation, hasTextSelection)
            // Selected when the switch's current state label is "全角". An out-of-range currentIndex
            // yields false.
            ToolbarButton.FULL_SHAPE -> fullshapeSchemaState?.let { state ->
                state.states.getOrNull(state.currentIndex) == "全角"
            } == true
            ToolbarButton.TRADITIONAL -> cursorGestureSettings.traditionalOutput
            else -> false
        }
    } ?: false
    return ToolbarAction(
        item = item,
        selected = selected,
        onLongPress = helpAction,
        longPressMenu = longPressMenu,
        onClick = {
            onRun()
            action()
        },
    )
}

/**
 * Starts an asynchronous word lookup for the current code. Only the latest request's reply is
 * applied.
 */
private fun refreshSentenceWords(
    callbacks: KeyboardCallbacks,
    code: MutableState<String>,
    wordsCode: MutableState<String>,
    wordOptions: MutableState<List<PinyinSyllableOption>>,
    request: MutableIntState,
    confirmed: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    session: MutableState<SentenceEditSession?>,
    wordCandidates: MutableState<List<String>>,
    wordsLoadedCode: MutableState<String>,
    wordsLoadedOptions: MutableState<List<PinyinSyllableOption>>,
    wordsPage: MutableState<Int>,
    originalPreview: MutableState<String>,
    wordFilter: MutableState<String>,
    editSession: SentenceEditSession,
) {
    val currentCode = code.value
    // Options belong to one code, so a changed code discards them.
    if (wordsCode.value != currentCode) {
        wordsCode.value = currentCode
        wordOptions.value = emptyList()
    }
    val currentOptions = wordOptions.value
    // Each call takes a new request number. Replies carrying an older number are ignored.
    val currentRequest = ++request.intValue
    callbacks.onSentenceCandidates?.invoke(
        editSession,
        currentCode,
        currentOptions,
        confirmed.value.joinToString("") { it.text },
    ) { words ->
        // Drop results of requests that were superseded meanwhile.
        if (request.intValue != currentRequest || session.value !== editSession) {
            return@invoke
        }
        wordCandidates.value = words
        wordsLoadedCode.value = currentCode
        wordsLoadedOptions.value = currentOptions
        // New results always restart paging at the first page.
        wordsPage.value = 0
    }
}

/**
 * Confirms one candidate. It finishes the edit when no code remains; otherwise it advances the
 * code, word options and preview past the candidate.
 */
private fun selectSentenceCandidate(
    session: MutableState<SentenceEditSession?>,
    finishing: MutableState<Boolean>,
    code: MutableState<String>,
    selectedCandidates: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    viewModel: KeyboardViewModel,
    callbacks: KeyboardCallbacks,
    originalPreview: MutableState<String>,
    wordOptions: MutableState<List<PinyinSyllableOption>>,
    wordsCode: MutableState<String>,
    originalHidden: MutableState<Boolean>,
    wordFilter: MutableState<String>,
    wordsExpanded: MutableState<Boolean>,
    wordRequest: MutableIntState,
    wordCandidates: MutableState<List<String>>,
    wordsLoadedCode: MutableState<String>,
    wordsLoadedOptions: MutableState<List<PinyinSyllableOption>>,
    wordsPage: MutableState<Int>,
    context: Context,
    candidate: RimeEngine.SentenceEditCandidate,
    autoCommit: Boolean,
) {
    val currentSession = session.value ?: return
    // Candidates with empty code, or code that is not a prefix of the current code, are ignored.
    if (finishing.value ||
        candidate.code.isEmpty() ||
        !code.value.startsWith(candidate.code)
    ) {
        return
    }
    val nextSelected = selectedCandidates.value + candidate
    // Leading apostrophes are trimmed as separators. With code "ni'hao" and candidate code "ni",
    // remaining is "hao".
    val remaining = code.value.drop(candidate.code.length).trimStart('\'')
    if (remaining.isEmpty()) {
        // The remaining-code state is not updated on this path, since finishSentenceEdit receives
        // nextSelected directly.
        finishSentenceEdit(
            viewModel,
            callbacks,
            session,
            finishing,
            context,
            wordCandidates,
            wordsLoadedCode,
            wordsLoadedOptions,
            selectedCandidates,
            wordsPage,
            wordOptions,
            wordsCode,
            originalHidden,
            wordRequest,
            autoCommit,
            nextSelected,
        )
        return
    }

    val oldPreview = originalPreview.value
    val confirmedPreview = nextSelected.joinToString("") { it.text }
    val remainingStart = originalRemainingStart(currentSession, remaining, confirmedPreview)
    val newPreview = remainingStart?.let { start ->
        currentSession.snapshot.sentence
            .substring(start, currentSession.end)
    }.orEmpty()
    // For "ni'hao" this is 6 - 3 = 3. Options starting at 3 or later shift down by 3, and options
    // starting earlier are dropped.
    val consumedLength = code.value.length - remaining.length
    val newOptions = wordOptions.value
        .filter { it.start >= consumedLength }
        .map { it.copy(start = it.start - consumedLength, end = it.end - consumedLength) }
    wordOptions.value = newOptions
    // Setting wordsCode to remaining first stops refreshSentenceWords from clearing the shifted
    // options.
    wordsCode.value = remaining
    selectedCandidates.value = nextSelected
    originalHidden.value = true
    // Updated before previewSentenceCode and refreshSentenceWords, which both read code.
    code.value = remaining
    // Trims the old preview when it starts with the candidate text. Otherwise the preview is
    // recomputed from the session snapshot, and it is empty when no start is found.
    originalPreview.value = if (oldPreview.startsWith(candidate.text)) {
        oldPreview.drop(candidate.text.length)
    } else {
        newPreview
    }
    wordFilter.value = ""
    wordsExpanded.value = false
    previewSentenceCode(callbacks, selectedCandidates, code, currentSession)
    refreshSentenceWords(
        callbacks = callbacks,
        code = code,
        wordsCode = wordsCode,
        wordOptions = wordOptions,
        request = wordRequest,
        confirmed = selectedCandidates,
        session = session,
        wordCandidates = wordCandidates,
        wordsLoadedCode = wordsLoadedCode,
        wordsLoadedOptions = wordsLoadedOptions,
        wordsPage = wordsPage,
        originalPreview = originalPreview,
        wordFilter = wordFilter,
        editSession = currentSession,
    )
}
