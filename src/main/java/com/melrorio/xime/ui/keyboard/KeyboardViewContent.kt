package com.melrorio.xime.ui.keyboard

import com.melrorio.xime.ui.i18n.UiTexts
import android.content.Context
import android.widget.Toast
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.melrorio.xime.rime.PinyinEditSession
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.keyboard.OverlayRoute
import com.melrorio.xime.keyboard.PanelType
import com.melrorio.xime.keyboard.underlyingPage
import com.melrorio.xime.ocr.OcrCameraPanel
import com.melrorio.xime.rime.RimeCandidate
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.KeyboardKeyConfig
import com.melrorio.xime.speech.RecognitionState
import com.melrorio.xime.settings.KeyboardShadowConfig
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.ui.theme.SchemaListView
import com.melrorio.xime.ui.theme.BackgroundImageSlot
import com.melrorio.xime.ui.theme.KeyboardBackgroundMotion
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import kotlin.math.roundToInt

/** Height of the candidate bar above the keys. */
private val CANDIDATE_BAR_HEIGHT = 44.dp

/**
 * The keyboard's body as [KeyboardView] lays it out: the keyboard background, the candidate bar
 * (candidates, associations or the toolbar) and under it the keys of the current page,
 * [keyboardHeightPx] high in all, with the window's [contentSlot] (the resize overlay) over them.
 */
@Composable
internal fun KeyboardViewContent(
    keyboardUndockFollow: KeyboardUndockFollow,
    modifier: Modifier,
    density: Density,
    screenWidthDp: Int,
    screenHeightDp: Int,
    rowRange: IntRange,
    state: KeyboardUiState,
    widthFraction: Float,
    fullHeightDp: Int,
    keyboardHeightPx: Int,
    hasContentSlot: Boolean,
    inputPreferences: KeyboardInputPreferences,
    callbacks: KeyboardCallbacks,
    keyboardOpacity: Float,
    backgroundColor: Color,
    mixedColor: Color,
    onFloatingMoved: (Float, Float, Float, Float) -> Unit,
    dockTarget: KeyboardDockTarget?,
    floatingBottomOffset: MutableFloatState,
    onModuleTouch: (Boolean) -> Unit,
    contentSlot: (@Composable () -> Unit)?,
    backgroundModifier: Modifier?,
    keyboardModifier: Modifier,
    inlineQuickActionEditor: InlineQuickActionEditor,
    resolvedWidthDp: Int,
    backgroundMotion: KeyboardBackgroundMotion?,
    backgroundSlot: BackgroundImageSlot?,
    splitGap: SplitKeyboardGap,
    candidateState: State<CandidateState>,
    model: KeyboardViewModel,
    basePage: KeyboardPage,
    onPreviewSchemaSelected: ((String) -> Unit)?,
    keyboardPage: KeyboardPage,
    handwritingSlot: HandwritingPanelSlot,
    layersVisible: MutableTransitionState<Boolean>,
    overlayRevealState: KeyboardPanelRevealState,
    keyColor: Color,
    textColor: Color,
    accentColor: Color,
    onResetTransientUi: () -> Unit,
    effectiveKeyboardState: KeyboardLayoutState,
    onHideKeyboard: () -> Unit,
    inlineQuickActionEditing: Boolean,
    candidateTextColor: Color,
    singleCharFilter: Boolean,
    glideRimePreview: State<RimeProcessResult?>,
    glideEnglishPreview: State<String?>,
    hardwareSelectedCandidate: Int?,
    transitionPending: Boolean?,
    candidatePageExpanded: Boolean,
    candidateStripExtended: Boolean,
    glideCandidatePreview: State<String>,
    hardwareKeyboardConnected: Boolean,
    voiceAmplitude: State<Float>,
    voiceSpectrum: State<FloatArray>,
    dividerColor: Color,
    selectedTextColor: Color,
    inlineSuggestions: List<*>,
    candidateAreaHeightPx: MutableIntState,
    t9InputController: T9InputController?,
    panelBackgroundModifier: Modifier,
    panelUsesKeyboardBackground: Boolean,
    candidatePageRevealState: KeyboardPanelRevealState,
    animatingLayers: Boolean,
    spaceVoiceLock: SpaceVoiceLockState,
    functionKeyColor: Color,
    functionKeyTextColor: Color,
    keyboardKeyConfig: KeyboardKeyConfig,
    isPreview: Boolean,
    keyboardShadowConfig: KeyboardShadowConfig,
    specialKeyColor: Color,
    activeOverlay: KeyboardPage.Overlay?,
    symbolPanelExpanded: Boolean,
    context: Context,
    pendingInputs: ArrayDeque<Any>,
    quickActionDismissed: MutableState<Boolean>,
    splitGapPreview: MutableState<Float?>,
) {
    val heightDp = with(density) { keyboardHeightPx.toDp() }
    // A key is handled as the text keyboard's keys are: letters to the engine, mode keys to the model.
    val onInput = remember(model, callbacks, state) { KeyboardKeyAction(model, callbacks, state) }
    val composing = remember(candidateState) { derivedStateOf { candidateState.value.inputText } }
    // Floating, the keyboard is a card the footer moves and the corner resizes; docked, it is laid out as it is.
    // (The body below keeps its indentation until the parts editing it have landed.)
    // Docked, a handle floats the keyboard (under the resize mode's frame while it is shown): not while
    // handwriting, nor where it spans a phone's width.
    val dockedWidthDp = state.keyboardWidthDp.takeIf { it > 0 } ?: state.fixedWidthDp.takeIf { it > 0 } ?: screenWidthDp
    val fullWidthPhone = LocalConfiguration.current.smallestScreenWidthDp < 600 && dockedWidthDp >= screenWidthDp - 1
    val onUndock = callbacks.onKeyboardUndock?.takeUnless { state.isHandwritingMode || fullWidthPhone }
    FloatingKeyboardContainer(
        state.isFloatingMode, resolvedWidthDp, heightDp.value.roundToInt(), fullHeightDp, state.floatingOffsetX,
        state.floatingOffsetY, state.floatingMinOffsetY, backgroundColor, callbacks.onFloatingKeyboardMove,
        callbacks.onFloatingKeyboardMoveStart, callbacks.onFloatingKeyboardMoveEnd, callbacks.onFloatingKeyboardResize,
        onFloatingMoved,
        onUndock,
        callbacks.onFloatingModeChange?.let { change -> { change(false) } },
    ) {
    Box(
        modifier
            .fillMaxWidth()
            .height(heightDp)
            .then(keyboardModifier)
            .then(backgroundModifier ?: Modifier)
            .testTag("keyboard-view"),
    ) {
        // The card a held candidate opens: pin or unpin it, or forget it.
        val deletePending = remember { mutableStateOf<DeletePendingWord?>(null) }
        Column(Modifier.fillMaxSize()) {
            val candidates = candidateState.value
            // Candidates while composing, else a fresh clip, else the words that may follow, else the toolbar.
            val glidePreview = glideRimePreview.value
            val glideWord = glideEnglishPreview.value
            val barState = when {
                // While a glide is traced: the engine's words for the code read so far, or the English word.
                glidePreview != null ->
                    CandidateBarState.ChineseCandidates(glidePreview.inputText, glidePreview.candidates.map { it.text })
                glideWord != null -> CandidateBarState.ChineseCandidates("", listOf(glideWord))
                // A code from a new SMS, else a clip copied moments ago, offered while nothing is typed.
                candidates.isShowingRecentClipboard && (candidates.smsVerificationCode != null || candidates.clipboardRecentItems.isNotEmpty()) ->
                    CandidateBarState.ClipboardDisplay(candidates.smsVerificationCode ?: candidates.clipboardRecentItems.first().text)
                candidates.candidates.isNotEmpty() ->
                    CandidateBarState.ChineseCandidates(candidates.inputText, candidates.candidates, hardwareSelectedCandidate ?: 0)
                // The value of the arithmetic typed into the field, then its equation.
                candidates.calculatorCandidates.isNotEmpty() -> CandidateBarState.ChineseCandidates("", candidates.calculatorCandidates)
                candidates.associationCandidates.isNotEmpty() ->
                    CandidateBarState.AssociationOnly(candidates.associationCandidates, hardwareSelectedCandidate ?: 0)
                else -> CandidateBarState.Idle
            }
            val pendingHandwritingSettings = remember { mutableStateOf<KeyboardPage.Overlay?>(null) }
            // The preedit editor a tap on the composition opens; it ends with the composition.
            val pinyinEditSession = remember { mutableStateOf<PinyinEditSession?>(null) }
            val preeditEditorPending = remember { mutableStateOf(false) }
            val preeditEditorRequest = remember { mutableIntStateOf(0) }
            val preeditEditorClosed = pinyinEditSession.value == null || candidates.inputText.isEmpty()
            LaunchedEffect(preeditEditorClosed) {
                if (preeditEditorClosed && callbacks.onDismissPreeditEditor != null) callbacks.onDismissPreeditEditor?.invoke()
            }
            // The sentence editor: a drag along the first candidate, a sentence of five characters or
            // more, picks its characters; the words their code spells show on the candidate page, and
            // the one tapped there takes their place as the sentence is committed.
            val sentenceEdit = remember { mutableStateOf<SentenceEditSession?>(null) }
            val sentenceWords = remember { mutableStateOf<List<RimeEngine.SentenceEditCandidate>>(emptyList()) }
            val sentenceDrag = remember { mutableStateOf<Pair<Int, Int>?>(null) }
            val closeSentenceEdit = {
                sentenceEdit.value = null
                sentenceWords.value = emptyList()
                model.setCandidatePageExpanded(false)
            }
            // An edit ends when the candidates it was opened on change (a key typed, the sentence committed).
            LaunchedEffect(candidates.engineRevision) {
                if (sentenceEdit.value.let { it != null && it.snapshot.revision != candidates.engineRevision }) closeSentenceEdit()
            }
            val onOpenSentenceEdit = callbacks.onOpenSentenceEdit.takeIf {
                sentenceEdit.value == null && !state.isAsciiMode && usesSentenceDragEdit(state.inputProfile) &&
                    inputPreferences.sentenceDragEdit && (candidates.candidates.firstOrNull()?.length ?: 0) >= 5
            }
            val toolbarActions = rememberToolbarActions(
                state.toolbarButtons, state, keyboardPage, model, callbacks, inputPreferences,
                pendingHandwritingSettings,
            )
            val overlayRoute = (keyboardPage as? KeyboardPage.Overlay)?.route
            CandidateBar(
                barState,
                keyboardPage,
                candidatePageExpanded,
                CandidateBarVisuals(backgroundColor, candidateTextColor, dividerColor, accentColor, selectedTextColor, state.isDarkTheme),
                CandidateBarCallbacks(
                    onCandidateSelect = callbacks.onCandidateSelect,
                    onCandidateLongPress = { index ->
                        val word = candidates.candidates.getOrNull(index)
                        if (sentenceEdit.value == null && !word.isNullOrEmpty()) {
                            deletePending.value = DeletePendingWord(
                                word,
                                pin = pinChoice(callbacks, candidates, word),
                                parts = sentenceParts(
                                    callbacks, candidates, word, index == 0, state.inputProfile, inputPreferences.sentenceDragEdit,
                                ),
                            ) { callbacks.onCandidateLongPress(index) }
                        }
                    },
                    onAssociationSelect = callbacks.onAssociationSelect,
                    onClearAssociation = callbacks.onClearAssociation,
                    onShowMoreCandidates = {
                        model.setCandidatePageExpanded(!candidatePageExpanded)
                        if (!candidatePageExpanded && barState !is CandidateBarState.AssociationOnly) callbacks.onRequestExpandedCandidates?.invoke()
                    },
                    // The menu button opens the menu page, or closes it again.
                    onLogoClick = {
                        if (overlayRoute is OverlayRoute.Menu) model.closeOverlay() else model.showOverlay(OverlayRoute.Menu)
                    },
                    onHideKeyboard = onHideKeyboard,
                    onDismissClipboardPreview = callbacks.onDismissClipboardPreview,
                    onClipboardItemClick = callbacks.onClipboardSelect,
                    onOpenClipboard = KeyboardViewLambda88({}, callbacks, model),
                    onSentenceSelection = onOpenSentenceEdit?.let { { index -> sentenceDrag.value = index to index } },
                    onSentenceSelectionChange = { index -> sentenceDrag.value = sentenceDrag.value?.copy(second = index) },
                    onSentenceSelectionEnd = {
                        val (from, to) = sentenceDrag.value ?: (0 to -1)
                        sentenceDrag.value = null
                        val snapshot = candidates
                        onOpenSentenceEdit?.invoke(minOf(from, to), maxOf(from, to) + 1, snapshot.engineRevision) { session ->
                            if (session == null) {
                                if (callbacks.isCandidateSnapshotCurrent(snapshot)) {
                                    Toast.makeText(context, UiTexts.text(context, "这句话暂时无法按字对应编码"), Toast.LENGTH_SHORT).show()
                                }
                            } else {
                                sentenceEdit.value = session
                                callbacks.onSentenceCandidates?.invoke(session, session.originalCode, emptyList(), "") { words ->
                                    if (sentenceEdit.value === session) sentenceWords.value = words
                                }
                                model.setCandidatePageExpanded(true)
                            }
                        }
                    },
                ),
                toolbarActions,
                Modifier.fillMaxWidth().height(CANDIDATE_BAR_HEIGHT),
                candidates.inputText,
                pinyinEditSession.value,
                callbacks.onOpenPreeditEditor?.let { { letters ->
                    openPreeditEditor(
                        callbacks, preeditEditorPending, preeditEditorRequest, ArrayList(), model, pinyinEditSession,
                        mutableStateOf<String?>(null), letters,
                    )
                } },
                { caret -> editPreedit(callbacks, pinyinEditSession, mutableStateOf<String?>(null), preeditEditorRequest, cursor = caret) },
            )
            // The editor's autofill suggestions, under the toolbar while nothing is typed.
            if (barState == CandidateBarState.Idle && inlineSuggestions.isNotEmpty()) {
                Row(Modifier.fillMaxWidth().height(CANDIDATE_BAR_HEIGHT).testTag("inline-suggestions")) {
                    inlineSuggestions.forEachIndexed { index, suggestion ->
                        if (index > 0) InlineSuggestionDivider(Modifier, dividerColor)
                        InlineSuggestionView(suggestion, Modifier.fillMaxHeight())
                    }
                }
            }
            // The quick-send form sits over the keys that type into it.
            if (state.showQuickSendForm) {
                QuickSendForm(state.quickSendEditingItemText, state.quickSendFormFocused, callbacks, backgroundColor, textColor, accentColor)
            }
            // The clipboard search over the keys that type its query: the clips it finds.
            if (state.clipboardSearchFocused) {
                ClipboardSearchResults(
                    ClipboardManager.getInstance(LocalContext.current), candidateState, true, state.inputProfile,
                    state.clipboardItems, callbacks, { callbacks.onShowQuickSendForm?.invoke(it) },
                    Modifier.fillMaxWidth().height(160.dp), true,
                )
            }
            // A LIVE tool panel (a translation as it is typed), or one whose field has the keys, sits over the keys that type into its field.
            val livePanel = overlayRoute == OverlayRoute.ToolPanel && (state.toolPanelDisplay == "LIVE" || state.toolPanelInputFocused)
            if (livePanel) ToolPanelContent(state, callbacks, textColor, accentColor, dividerColor, candidateTextColor, Modifier.fillMaxWidth())
            val pageModifier = Modifier.fillMaxWidth().weight(1f)
            // The emoji typed lately, kept while the keyboard is shown.
            val emojiHistory = remember { ArrayDeque<String>() }
            when {
                // The words the picked characters' code spells; a tap puts one in their place.
                sentenceEdit.value != null -> CandidatePage(
                    CandidatePageState(
                        sentenceWords.value.map { RimeCandidate(it.text, it.code) }, candidates.engineRevision, emptyList(),
                        backgroundColor, candidateTextColor, keyColor, 0, false, null, emptyList(), emptyList(),
                        false, -1, accentColor, state.enterKeyText, false, null, state.isFloatingMode,
                    ),
                    CandidatePageCallbacks(
                        { index ->
                            val session = sentenceEdit.value
                            val word = sentenceWords.value.getOrNull(index)
                            if (session != null && word != null) {
                                callbacks.onApplySentenceEdit?.invoke(session, listOf(word), false) { applied ->
                                    if (applied) closeSentenceEdit()
                                }
                            }
                        },
                        null, null, null, null, null, null, null, null, null, null, null, null, closeSentenceEdit,
                    ),
                    pageModifier, model.expandedPageScrollEvents, closeSentenceEdit,
                )
                candidatePageExpanded -> ExpandedCandidatePage(
                    candidates, state, model, callbacks, singleCharFilter, backgroundColor, candidateTextColor,
                    keyColor, accentColor, pageModifier,
                    ExpandedCandidateDeletePrompt(
                        true, candidateState, candidates, null, callbacks, state, inputPreferences, sentenceEdit, deletePending,
                    ),
                    t9InputController?.takeIf { effectiveKeyboardState is KeyboardLayoutState.T9Pinyin },
                )
                overlayRoute?.isBarPanel == true -> KeyboardOverlayPanel(
                    overlayRoute, state, model, callbacks,
                    rememberToolbarActions(
                        state.menuButtons, state, keyboardPage, model, callbacks, inputPreferences,
                        pendingHandwritingSettings,
                    ),
                    textColor, candidateTextColor, accentColor, dividerColor, pageModifier,
                )
                // An emoji is typed as a key is; the back key leaves the panel.
                overlayRoute == OverlayRoute.Emoji -> EmojiKeyboardLayout(
                    { callbacks.onKeyPress(it, false) }, { callbacks.onKeyPress("delete", false) },
                    { model.closeOverlay() }, backgroundColor, textColor, accentColor, 0, pageModifier, emojiHistory,
                )
                // The symbol panel: a symbol is typed as it is; the back key leaves the panel.
                overlayRoute == OverlayRoute.Symbol -> CompositionLocalProvider(LocalKeyReleaseFeedback provides callbacks.onKeyRelease) {
                    SymbolKeyboardLayout(
                        { (callbacks.onCommitExactText ?: callbacks.onCommitText)?.invoke(it) },
                        { callbacks.onKeyPress("delete", false) }, { model.closeOverlay() },
                        backgroundColor, keyColor, textColor, accentColor, pageModifier,
                    )
                }
                // The OCR scanner over the keys: the text it reads is typed into the field; back leaves it.
                overlayRoute == OverlayRoute.Ocr -> OcrCameraPanel(
                    true, backgroundColor, textColor, accentColor, { model.closeOverlay() },
                    { (callbacks.onCommitExactText ?: callbacks.onCommitText)?.invoke(it) }, pageModifier,
                )
                // A tool plugin's panel in place of the keys.
                overlayRoute == OverlayRoute.ToolPanel && !livePanel ->
                    ToolPanelContent(state, callbacks, textColor, accentColor, dividerColor, candidateTextColor, pageModifier)
                // The edit pad: its keys are editing actions.
                overlayRoute == OverlayRoute.Edit -> {
                    val onEditAction = remember(callbacks, model) { OverlayActionHandler(callbacks, model) }
                    EditKeyboardLayout(
                        { onEditAction(it) }, { model.closeOverlay() }, textColor, accentColor, dividerColor,
                        specialKeyColor, 0, false, keyboardKeyConfig.cornerRadius.dp, keyboardShadowConfig.enabled,
                        keyboardShadowConfig.elevation.dp, keyboardShadowConfig.shapeRadius.dp, pageModifier,
                        state.enterKeyText,
                    )
                }
                // The schema list over the keys: the modes of the language typed now (English while
                // typing ASCII); a pick switches to it and closes the list.
                overlayRoute == OverlayRoute.SchemaList -> {
                    val selectedSchemaId = if (state.isAsciiMode) InputProfiles.ENGLISH_SCHEMA else state.currentSchemaId
                    val modes = InputModes.available(state.schemas)
                    val language = InputModes.languageOf(selectedSchemaId, modes)
                    SchemaListView(
                        ArrayList(modes.filter { it.language == language }), selectedSchemaId, backgroundColor, textColor,
                        accentColor, textColor.copy(alpha = 0.6f),
                        { callbacks.onSwitchSchema?.invoke(it); model.closeOverlay() }, pageModifier, state.schemas,
                        { callbacks.onSwitchSchemaForLayout?.invoke(it); model.closeOverlay() }, true, { model.closeOverlay() },
                    )
                }
                // The voice keyboard in place of the keys while a dictation runs; its toolbar button ends it.
                keyboardPage.underlyingPage() == KeyboardPage.Main(MainType.VOICE) -> VoiceKeyboardContent(
                    backgroundColor, textColor, accentColor, candidateTextColor, pageModifier, state.isVoiceMode,
                    state.voiceRecognizedText, state.voiceRecognitionState == RecognitionState.LISTENING,
                    state.voiceRecognitionState == RecognitionState.PROCESSING, true, "说完后再点语音键结束",
                    state.voiceRecognitionState,
                    when (state.voiceRecognitionState) {
                        RecognitionState.PROCESSING -> "识别中…"
                        RecognitionState.ERROR -> state.voiceNotice ?: "语音识别出错"
                        else -> "正在聆听…"
                    },
                    voiceAmplitude.value, voiceSpectrum.value,
                )()
                // The handwriting pad in place of the keys.
                keyboardPage.underlyingPage() == KeyboardPage.Main(MainType.HANDWRITING) -> HandwritingKeyboardLayout(
                    state, callbacks, model, Color.Transparent, textColor, candidateTextColor, accentColor, keyColor,
                    pageModifier,
                )
                else -> {
                    // A panel page shows its panel's keys; the number panel's mode keys go back to
                    // the text keyboard or to the symbols.
                    val layoutState = when ((keyboardPage.underlyingPage() as? KeyboardPage.Panel)?.type) {
                        PanelType.NUMBER -> KeyboardLayoutState.Number
                        PanelType.COMMON_SYMBOL -> KeyboardLayoutState.CommonSymbol
                        null -> effectiveKeyboardState
                    }
                    val onNumberKey = remember(callbacks, model) { NumberPanelKeyAction(callbacks, model) }
                    CompositionLocalProvider(LocalCandidateState provides candidateState) {
                        KeyboardLayoutContent(
                            layoutState, state, callbacks, keyboardShadowConfig, keyboardKeyConfig,
                            if (layoutState == KeyboardLayoutState.Number) ({ onNumberKey(it) }) else ({ onInput(it) }),
                            keyColor, keyColor, specialKeyColor, textColor, textColor.copy(alpha = 0.6f), pageModifier,
                            accentColor, model, composing, functionKeyTextColor, t9InputController,
                        )
                    }
                }
            }
        }
        deletePending.value?.let { pending ->
            val pin = pending.pin
            ForgetLearningConfirm(
                pending.word, pending.message, Modifier.matchParentSize(), { deletePending.value = null },
                KeyboardViewKtExternalSyntheticLambda65(null, pending, deletePending, 0), pin?.pinned,
                KeyboardViewKtExternalSyntheticLambda65(null, pending, deletePending, 1), pending.parts?.words.orEmpty(),
                { chip ->
                    deletePending.value = null
                    pending.parts?.let { it.onSelect(it.words.indexOf(chip)) }
                },
                pin?.place ?: 0, pin?.pinAtPlace ?: 0, KeyboardViewKtExternalSyntheticLambda65(null, pending, deletePending, 2),
            )
        }
        contentSlot?.invoke()
    }
    }
}

/** A tool plugin's panel: its field, then what the plugin shows and made. */
@Composable
private fun ToolPanelContent(
    state: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    textColor: Color,
    accentColor: Color,
    dividerColor: Color,
    candidateTextColor: Color,
    modifier: Modifier,
) = Column(modifier) {
    ToolPanelInput(
        state.toolPanelPrefillText, textColor, state.toolPanelDisplay == "LIVE", state.toolPanelLoading,
        { callbacks.onToolPanelTextChange?.invoke(it) }, { callbacks.onToolPanelAction?.invoke(it) },
        { callbacks.onToolPanelFocusChange?.invoke(it) },
    )
    InfoPanel(
        state.toolPanelTitle, state.toolPanelUiNodes.orEmpty(), state.toolPanelItems, state.toolPanelLoading,
        textColor, accentColor, dividerColor, candidateTextColor, 0,
        { callbacks.onToolPanelAction?.invoke("generate") }, { callbacks.onToolPanelItemClick?.invoke(it) },
        { callbacks.onToolPanelAction?.invoke(it) }, { callbacks.onToolPanelClose?.invoke() },
        Modifier.fillMaxWidth().weight(1f, fill = state.toolPanelDisplay != "LIVE" && !state.toolPanelInputFocused),
    )
}
