package com.melrorio.xime.service

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.melrorio.xime.MainActivity
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.keyboard.ToolbarButtonItem
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputProfileSelection
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.ui.caption.CaptionPlugin
import com.melrorio.xime.ui.keyboard.JapaneseKanaAction
import com.melrorio.xime.ui.keyboard.KeyboardCallbacks
import com.melrorio.xime.ui.keyboard.KeyboardLayoutState
import com.melrorio.xime.ui.keyboard.KeyboardViewActionLambda
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.util.glideCommitText
import com.melrorio.xime.util.isRimeIceCapitalSchema
import com.melrorio.xime.util.isUnicodeCodeInput
import kotlin.math.roundToInt

/** What the keyboard hands back to [service]: its keys, candidates and schema choices. */
@Suppress("UNCHECKED_CAST")
internal fun imeKeyboardCallbacks(service: XimeInputMethodService): KeyboardCallbacks =
    KeyboardCallbacks(
        onKeyPress = { key, isShifted ->
            // Keys are dropped while input is not ready. An open preedit editor takes the code keys
            // and delete; any other key closes it first.
            val callbacks = service.keyboardCallbacks
            if (service.inputReadiness.ticket() != null &&
                !((key == "delete" || key.length == 1 && (key[0].isLetter() || key[0] == '\'')) &&
                    callbacks.onPreeditKeyInput?.invoke(key) == true)
            ) {
                callbacks.onDismissPreeditEditor?.invoke()
                // The language key switches as its settings page says.
                service.keyRouter.routeKeyPress(key, isShifted, mode = LanguagePreferences.switchOptions(service).mode)
            }
        },
        // A key going down: its sound and vibration (on the input view), and the typing count.
        onKeyPressDown = { key -> service.keyboardContainer?.let { ImeCursorAndSelectionCallback(service, it, 3)(key) } },
        // The space bar's drag: cursor steps, sent to the editor merged.
        onCursorMove = { steps -> service.keyboardContainer?.let { ImeCursorAndSelectionCallback(service, it, 1)(steps) } },
        onHideKeyboard = { service.hideKeyboard() },
        // The number and common-symbol keys leave what was typed in the editor, as typed, before their panel opens.
        onCommitTypedBeforeModeChange = { service.textCommit.commitCompositionAndLiteral() },
        onCandidateSelect = { index -> service.keyRouter.selectCandidate(index) },
        // The expanded page: the engine's whole list, read once the page opens; a pick there by its place in it.
        onGlobalCandidateSelect = { index -> service.keyRouter.selectCandidateGlobal(index) },
        onRequestExpandedCandidates = {
            if (!service.candidateState.value.expandedCandidatesLoaded) service.loadExpandedCandidates(emptyList())
        },
        // The long-press card's forget: the word the engine learned.
        onCandidateLongPress = { index ->
            val state = service.candidateState.value
            service.keyRouter.postRimeJob("job") { service.keyRouter.deleteCandidate(state, index) }
        },
        // The expanded page's forget, by the word's place in the whole list.
        onGlobalCandidateDelete = { index ->
            val state = service.candidateState.value
            service.keyRouter.postRimeJob("job") { service.keyRouter.deleteCandidateGlobal(state, index) }
        },
        // The long-press card: where the word is pinned for the code typed, and pinning or unpinning it there.
        // [its pinned place, or -1 when not pinned; its place in the menu]; null with nothing typed.
        candidatePinPlaces = { text ->
            service.rimeEngine.candidatePinInfo(text)?.let { listOf(if (it.pinned) it.pinnedPlace else -1, it.menuPlace) }
        },
        candidatePinState = { text -> service.rimeEngine.candidatePinState(text) },
        onCandidatePin = { text, pinned ->
            val state = service.candidateState.value
            service.keyRouter.postRimeJob("pin") { service.keyRouter.pinCandidate(state, pinned, text) }
        },
        // The card's "pin at its place" (the place it holds in the menu now), and a word of the sentence picked again.
        onCandidatePinAt = { text, place ->
            val state = service.candidateState.value
            service.keyRouter.postRimeJob("pin") { pinCandidateAt(service.keyRouter, text, place, state) }
        },
        // The card's chips: the words of the first candidate (a sentence), each of which can be picked again.
        sentenceWords = { sentence -> sentence?.let { sentenceWordsOf(service, it) } },
        onReselectSentenceWord = { words, index ->
            val state = service.candidateState.value
            service.keyRouter.postRimeJob("reselect") { reselectSentenceWord(service.keyRouter, words, index, state) }
        },
        // The nine-key zero key's swipes move the highlight a step along the candidates (or associations) shown.
        onCandidateFocus = { state, step ->
            val words = if (state.isComposing) state.candidates else state.associationCandidates
            val index = service.candidateFocus.value?.takeIf { it.matches(state) }?.index ?: 0
            if (words.isNotEmpty()) service.candidateFocus.value = CandidateFocus(
                (index + step).coerceIn(0, words.lastIndex), state.engineRevision, state.inputText, words, state.comments,
                state.candidateActions, state.isComposing,
            )
        },
        // The zero key's tap (and the bar's arrows): the highlight a step on or back.
        onNextCandidate = { state -> service.keyboardCallbacks.onCandidateFocus(state, 1) },
        onPreviousCandidate = { state -> service.keyboardCallbacks.onCandidateFocus(state, -1) },
        onAssociationSelect = { index -> service.keyRouter.selectAssociation(index) },
        onClearAssociation = {
            // Pending predictions are invalidated as well as the shown list being emptied.
            service.predictionManager.invalidatePendingPredictions()
            service.candidateState.value = service.candidateState.value.copy(associationCandidates = emptyList())
        },
        // Text typed as it is (symbols, the number panel, the edit pad's text); digits of a Unicode
        // code being typed go on through Rime.
        onCommitText = { text ->
            if (service.inputReadiness.ticket() != null) {
                val uiState = service.uiState.value
                if (service.keyboardViewModel.keyboardState.value !is KeyboardLayoutState.Number &&
                    text.length == 1 && text[0] in '0'..'9' && !uiState.isAsciiMode &&
                    isRimeIceCapitalSchema(uiState.currentSchemaId) &&
                    isUnicodeCodeInput(service.candidateState.value.inputText)
                ) service.keyRouter.handleKeyPress(text, false)
                else service.textCommit.commitLiteralText(text)
            }
        },
        // A clip picked (on the board, or found by its search) closes the search and goes into the editor.
        onClipboardCommit = { item ->
            service.closeClipboardSearch()
            service.textCommit.selectClipboardItem(item.text, item.text)
        },
        onClipboardSearchOpen = { service.openClipboardSearch() },
        onClipboardDelete = { item -> service.clipboardManager.delete(listOf(item.id)) },
        // A fresh clip in the candidate bar: a tap pastes it; its back button puts it (and an
        // image preview) away. An SMS code offered there is put away once used.
        onClipboardSelect = { text ->
            service.textCommit.selectClipboardItem(text, text)
            if (text == service.candidateState.value.smsVerificationCode) service.clipboardManager.dismissVerificationCode(null)
        },
        onDismissClipboardPreview = {
            val candidateState = service.candidateState
            candidateState.value.clipboardImagePreview?.let { img -> service.clipboardManager.images.dismissPreview(img.uri) }
            if (candidateState.value.isShowingRecentClipboard) {
                if (candidateState.value.smsVerificationCode != null) service.clipboardManager.dismissVerificationCode(null)
                candidateState.value = candidateState.value.copy(
                    candidates = emptyList(), comments = emptyList(), isShowingRecentClipboard = false, clipboardImagePreview = null,
                )
            }
        },
        onClipboardImageSelect = { image -> service.textCommit.commitClipboardImage(image) },
        // The quick-send form: opened on a clip to edit (or empty), typed into by the keys.
        onShowQuickSendForm = { item -> service.openQuickSend(item?.text.orEmpty(), item?.id, item?.code.orEmpty()) },
        onHideQuickSendForm = { service.hideQuickSendForm() },
        onQuickSendTextChange = { text -> service.uiState.value = service.uiState.value.copy(quickSendEditingItemText = text) },
        onQuickSendSave = { onError -> service.saveQuickSend(onError) },
        onQuickSendSend = { service.sendQuickSend() },
        onToolbarEditingAction = { action -> service.schemaController.handleToolbarEditingAction(action) },
        // A drag from the delete key deletes by distance (or in the sentence editor while it is open).
        startDeleteDrag = { service.beginDeleteDrag() },
        isDeleteDragging = { service.deleteDragActive.value },
        // The toolbar's own buttons that act on the service, by id.
        onToolbarAction = { id ->
            when (id) {
                ToolbarButton.FLOATING.id -> service.toggleFloating()
                "speech_input" -> service.toggleSpeechInput()
                // A layout gesture's switch: flipped for the keyboard shown (glide per nine-key, Chinese or English).
                in ToolbarButton.LAYOUT_GESTURES.map(ToolbarButton::id) -> service.uiState.value.let { state ->
                    KeyboardViewActionLambda(
                        ToolbarButtonItem.Builtin(ToolbarButton.fromId(id)!!), service, SplitKeyboardGeometry.read(service),
                        !state.isAsciiMode && state.inputProfile.language == InputLanguage.CHINESE,
                        state.inputProfile.layout.kind == LayoutKind.T9,
                    )()
                }
                ToolbarButton.CAPTION.id -> CaptionPlugin.toggle(service)
                ToolbarButton.HANDWRITING_LOOKUP.id -> service.schemaController.toggleHandwritingLookup()
            }
        },
        // The kana pad's 小゛゜ key turns the last kana small, voiced or semi-voiced.
        onJapaneseKanaAction = { action ->
            if (action == JapaneseKanaAction.Modify && service.inputReadiness.ticket() != null) service.keyRouter.modifyLastKana()
        },
        // A hold on the space bar dictates until the finger lifts.
        onVoiceHoldStart = { sticky -> service.startVoiceSession(sticky) },
        onVoiceHoldEnd = { service.endVoiceHold() },
        // A hold slid to a lock target locks on (a tap on the bar then ends it); slid up, it is given up.
        onVoiceStickyToggle = { service.toggleVoiceSticky() },
        onVoiceHoldCancel = { service.cancelVoiceSession() },
        onFloatingModeChange = { floating -> service.setFloatingMode(floating) },
        onFloatingKeyboardMoveStart = { service.floatingWindowMoving = true },
        onFloatingKeyboardMove = { dx, dy -> service.moveFloatingKeyboard(dx, dy) },
        onFloatingKeyboardMoveEnd = { service.endFloatingMove() },
        onFloatingKeyboardResize = { x, y, width, height -> service.resizeFloatingKeyboard(x, y, width, height) },
        onKeyboardUndock = { x, y -> service.undockKeyboard(x, y) },
        // The resize mode: its frame dragged previews the keys' height, kept where it is let go; done closes it.
        onRepositionMove = { _, dy -> service.previewKeyboardHeightBy(dy) },
        onKeyboardResize = { _, heightDp -> service.keepKeyboardHeight(heightDp.roundToInt()) },
        onPreviewClose = { service.setKeyboardInteractionMode(0) },
        onSchemaSwitchToggle = { name -> service.sessionController.toggleSchemaOption(name) },
        onUpdateQuickActions = { layout ->
            service.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                .putString("toolbar_buttons", ToolbarButton.normalizeIds(layout.toolbar).joinToString(","))
                .putString("menu_buttons", layout.menu.joinToString(","))
                .apply()
            service.uiState.value = service.uiState.value.copy(
                toolbarButtons = layout.toolbar,
                menuButtons = layout.menu,
            )
        },
        // A schema of the list, or English (its pseudo schema: ASCII mode).
        onSwitchSchema = { schemaId ->
            if (service.inputReadiness.ticket() != null) service.selectInputLayout(schemaId)
        },
        // A layout chip of the schema list: the schema that carries that layout, the current one where it can.
        onSwitchSchemaForLayout = { layoutId ->
            val state = service.uiState.value
            val full = InputModes.available(state.schemas)
            val current = full.firstOrNull { it.schemaId == state.currentSchemaId }
            val target = current?.let { InputProfileSelection.switchLayout(full, it, layoutId, full) }
            if (target != null && service.inputReadiness.ticket() != null) service.selectInputLayout(target.entry.schemaId)
        },
        // A long-press help entry: the settings app the toolbar then opens shows it.
        onShowSettingsEntry = { target -> service.keyboardViewModel.settingsEntry = target },
        // The toolbar's about button: the settings app on its about page, opened from the keyboard.
        onShowAbout = {
            service.startActivity(
                Intent(service, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "about")
                    .putExtra(MainActivity.EXTRA_FROM_KEYBOARD, true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP),
            )
        },
        // A plugin's toolbar button opens its tool panel; the panel's actions and results come back here.
        onPluginButton = { button, _ -> service.openToolPanel(button.pluginId, null, button.action.ifEmpty { null }) },
        onToolPanelAction = { action -> service.dispatchToolPanelAction(action) },
        // A plugin button's press menu lists its panel's modes; the one picked opens the panel in it.
        onToolPanelQuickOptions = { button -> service.toolPanelQuickOptions(button.pluginId) },
        onToolPanelQuickSelect = { button, mode -> service.openToolPanel(button.pluginId, null, "mode:$mode") },
        onToolPanelItemClick = { item -> service.commitToolPanelItem(item.text) },
        onToolPanelClose = { service.closeToolPanel() },
        // A clip's translate opens the translating plugin's panel on it; blank text opens nothing.
        onClipboardTranslate = { text ->
            val translate = service.clipboardTranslatePluginId()
            if (translate != null && text.isNotBlank()) service.openToolPanel(translate, text, "mode:translate")
        },
        clipboardTranslateAvailable = { service.clipboardTranslatePluginId() != null },
        // The panel's field: its text drives the live toolbar; its focus takes the keys there.
        onToolPanelTextChange = { text -> service.liveToolBar.onTextChanged(text) },
        onToolPanelFocusChange = { focused ->
            val state = service.uiState.value
            if (state.toolPanelVisible && state.toolPanelDisplay == "LIVE") {
                if (focused) service.setLiveBarFocus(true)
            } else {
                service.uiState.value = state.copy(clipboardSearchVisible = focused || state.clipboardSearchVisible)
            }
        },
        inputAdmissionTicket = { service.inputReadiness.ticket() },
        // The preedit editor: opened on the engine's composition, each edit (a key, a cursor move,
        // a new code) applied on the key queue; the session as it stands then comes back.
        onOpenPreeditEditor = { reply ->
            val state = service.uiState.value
            service.preeditEditor.enqueue(state.currentSchemaId) { service.preeditEditor.openPreedit(state, reply) }
        },
        // Edits follow one another on the queue: each applies to the editor opened, whichever
        // state of it the keyboard showed when the key went down.
        onLivePreeditEdit = { session, text, cursor, key, reply ->
            val eventTime = SystemClock.uptimeMillis()
            val editor = service.preeditEditor
            editor.enqueue(session.schemaId) {
                editPreedit(editor, editor.liveOwner ?: session, cursor, key, text, eventTime) { reply(it as? PinyinEditSession) }
            }
        },
        // The candidate page's syllables: those the code may start with, read and picked on the key queue
        // while the input session they were read in lasts.
        onReadPinyinSyllableChoices = { revision, onChoices ->
            val state = service.uiState.value
            service.keyRouter.postRimeJob("syllables") {
                service.pinyinSyllableSelector.readChoices(
                    { service.uiState.value.inputSessionId == state.inputSessionId }, revision, state.inputProfile.layout, onChoices,
                )
            }
        },
        onSelectPinyinSyllable = { choices, index, onUpdate ->
            val layout = service.uiState.value.inputProfile.layout
            service.keyRouter.postRimeJob("syllable") {
                service.pinyinSyllableSelector.pinyinSyllableSelect(
                    { service.uiState.value.inputSessionId == choices.inputSessionId }, choices, index, layout, onUpdate,
                )
            }
        },
        // The sentence editor: characters picked along the first candidate open it, the words their
        // code spells are looked up, and the words chosen go in their place as the sentence is committed.
        onOpenSentenceEdit = ImeKeyboardCallbacksKtRememberImeKeyboardCallbacks1_15(
            4, 0, ImeSentenceEditor::class.java, service.sentenceEditor, "open", "open(IIJLkotlin/jvm/functions/Function1;)V",
        ) as (Int, Int, Long, (SentenceEditSession?) -> Unit) -> Unit,
        onSentenceCandidates = ImeKeyboardCallbacksKtRememberImeKeyboardCallbacks1_16(
            5, 0, ImeSentenceEditor::class.java, service.sentenceEditor, "candidates",
            "candidates(Lcom/melrorio/xime/service/SentenceEditSession;Ljava/lang/String;Ljava/util/List;Ljava/lang/String;Lkotlin/jvm/functions/Function1;)V",
        ) as (SentenceEditSession, String, List<PinyinSyllableOption>, String, (List<RimeEngine.SentenceEditCandidate>) -> Unit) -> Unit,
        onApplySentenceEdit = ImeKeyboardCallbacksKtRememberImeKeyboardCallbacks1_17(
            4, 0, ImeSentenceEditor::class.java, service.sentenceEditor, "apply",
            "apply(Lcom/melrorio/xime/service/SentenceEditSession;Ljava/util/List;ZLkotlin/jvm/functions/Function1;)V",
        ) as (SentenceEditSession, List<RimeEngine.SentenceEditCandidate>, Boolean, (Boolean) -> Unit) -> Unit,
        // The nine-key keyboard: an open preedit editor sees each key first.
        onT9Digit = { controller, digit ->
            if (service.inputReadiness.ticket() != null &&
                service.keyboardCallbacks.onPreeditKeyInput?.invoke(digit) != true
            ) controller.onDigitPressed(digit)
        },
        onT9Letter = { controller, letter, onKeyAction ->
            if (service.keyboardCallbacks.onPreeditKeyInput?.invoke(letter) != true &&
                !controller.onLetterFlicked(letter)
            ) onKeyAction(letter)
        },
        onT9Syllable = { controller, syllable, _ ->
            controller.firstOptions.firstOrNull { it.pinyin == syllable }?.let { controller.onChoiceSelected(it) }
        },
        onT9CompositionCleared = {
            service.t9Controller?.reset()
            service.rollbackT9PartialSegments(service.t9PartialSegments.size)
        },
        // A nine-key composition the preedit editor changed: its left rail is read anew.
        onT9RefreshAfterPreeditEdit = { service.t9Controller?.refresh() },
        // A nine-key preedit edit runs on the nine-key controller's queue, in order with its digits.
        onT9RunLiteralInput = { work -> service.t9Controller?.enqueueLiteralInput(work) ?: service.keyRouter.postRimeJob { work() } },
        // A Chinese glide's best read is typed into the composition, taking over the preview held for it.
        onGlideWord = { codes, held ->
            val code = codes.firstOrNull()
            if (code != null && service.inputReadiness.ticket() != null) service.keyRouter.typeGlideCode(code, held)
            else service.finishGlidePreview(held, false)
        },
        // An English glide's best word is committed, a space before it where the text before asks for one.
        onGlideEnglishWords = { words, case ->
            val word = words.firstOrNull()
            service.endGlidePreview()
            if (word != null && service.inputReadiness.ticket() != null) {
                service.textCommit.commitCompositionAndLiteral(commitLiteral = true)
                val before = runCatching { service.currentInputConnection?.getTextBeforeCursor(1, 0) }.getOrNull()
                service.commitTextAndPredict(
                    service.textCommit.keyboardLiteral(glideCommitText(case(word), before?.lastOrNull())), false,
                )
            }
        },
        // While a Chinese glide moves, the engine's words for the code read so far (none: the preview ends);
        // while an English glide moves, its word.
        onGlidePreviewCode = { code, session, _ ->
            if (code.isEmpty()) {
                service.endGlidePreview()
            } else {
                service.glidePreviewSequence += 1L
                val sequence = service.glidePreviewSequence
                val revision = service.rimeEngine.currentCandidateRevision()
                service.keyRouter.postRimeJob("glide_preview") { service.showGlidePreviewCode(sequence, code, revision, session) }
            }
        },
        onGlideEnglishPreview = { preview, session ->
            if (session == service.uiState.value.inputSessionId) service.glideEnglishPreview.value = preview.words.firstOrNull() ?: preview.text
        },
        holdGlidePreview = { service.holdGlidePreview() },
        onGlidePreviewFinish = { handle, _ -> service.finishGlidePreview(handle, false) },
        onEndGlidePreview = { service.endGlidePreview() },
        t9LeftContext = {
            // Up to 16 characters before the cursor, while nothing is composed outside a secret field.
            if (service.candidateState.value.inputText.isEmpty() && service.t9PartialSegments.isEmpty() &&
                !service.editorSecret
            ) runCatching { service.currentInputConnection?.getTextBeforeCursor(16, 0)?.toString() }.getOrNull()
            else null
        },
    )

/**
 * [sentence], the first candidate of the composition shown, cut into the words the engine spells
 * its code with: at each place the longest candidate of the code left that starts the rest of the
 * sentence, none of them the whole sentence; null when it can't be cut so.
 */
internal fun sentenceWordsOf(service: XimeInputMethodService, sentence: String): List<String>? {
    val snapshot = service.rimeEngine.sentenceEditSnapshot(service.candidateState.value.engineRevision)
        ?.takeIf { it.sentence == sentence } ?: return null
    val words = ArrayList<String>()
    var at = 0
    var characters = 0
    while (at < sentence.length) {
        val code = snapshot.input.substring(snapshot.boundaries[characters])
        val word = service.rimeEngine.firstSentenceWords(code)?.words.orEmpty().map { it.text }
            .filter { it.isNotEmpty() && it.length < sentence.length && sentence.startsWith(it, at) }
            .maxByOrNull { it.length } ?: return null
        words.add(word)
        at += word.length
        characters += word.codePointCount(0, word.length)
    }
    return words
}
