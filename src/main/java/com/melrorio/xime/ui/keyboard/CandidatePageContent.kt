/*
 * Builds the keyboard's candidate page from the current candidate state, UI state and layout. It
 * works out the candidate entries, the association list, the syllable row, the side symbols and an
 * optional letter-key geometry, and packs them into a CandidatePageState. It also wires remembered
 * click, press and swipe actions into CandidatePageCallbacks, and hands both to CandidatePage.
 * Syllable choices are refetched in a LaunchedEffect whenever the composition flag or the engine
 * revision changes. While the expanded list reloads, a snapshot of the last loaded entries stays
 * on screen. A sentence-edit session overrides the entries, syllables and selection after the
 * normal values are worked out, so those overrides must stay after the normal steps. Most
 * MutableState holders are only passed through to the action helpers, which share them.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.melrorio.xime.gloss.CandidateGlossary
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.keyboard.MainType
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import okhttp3.internal.Tags

/**
 * 候选页内容
 */
@Composable
fun BoxScope.CandidatePageContent(
    candidateState: State<CandidateState>,
    layoutState: KeyboardLayoutState,
    uiState: KeyboardUiState,
    callbacks: KeyboardCallbacks,
    controller: T9InputController,
    preferences: KeyboardInputPreferences,
    page: KeyboardPage,
    candidateColor: Long,
    commentColor: Long,
    quickColor: Long,
    sizeInt: Int,
    selectedSyllableColor: Long,
    onSwipeExpand: () -> Unit,
    model: KeyboardViewModel,
    onDismiss: () -> Unit,
    sentenceEditSession: MutableState<SentenceEditSession?>,
    context: Context,
    scrollTrigger: MutableState<Any?>,
    modifier: Modifier,
    isExpandedState: State<Boolean>,
    expandedCandidatesState: MutableState<List<String>>,
    revisionCounter: MutableIntState,
    expandedLoadedState: MutableState<Boolean>,
    engineRevisionState: MutableLongState,
    associationCountState: MutableState<List<*>>,
    sentenceCandidatesState: MutableState<List<RimeEngine.SentenceEditCandidate>>,
    sentenceSyllablesState: MutableState<List<PinyinSyllableOption>>,
    syllableChoicesLocalState: MutableState<Any?>,
    fullKeyNearLabelsState: MutableState<Any?>,
    fullKeyLabelsState: MutableState<Any?>,
    leftPanelState: MutableState<Any?>,
    activeSmartCategoryState: MutableState<Any?>,
    scrollTargetState: MutableState<Any?>,
    pendingCommitState: MutableState<Any?>,
    composingTextState: MutableState<Any?>,
    editCursorState: MutableState<Any?>,
    editSegmentsState: MutableState<Any?>,
    editOriginalTextState: MutableState<Any?>,
    previousSentenceCountState: MutableIntState
) {
                // Reading candidateState.value subscribes this composable to it, so the page
                // recomposes whenever the candidate state is replaced; currentState is this
                // composition's view of it.
                val currentState = candidateState.value
                val expandedCandidates = candidateState.value.expandedCandidates
                // The collected config version is used as a remember key, so side symbols and
                // letter geometry are rebuilt when the key configuration changes; collection
                // pauses while the lifecycle is below its active state.
                val configVersion = KeysConfigHelper.configVersion.collectAsStateWithLifecycle()
                // Chinese input outside of ASCII mode
                val chineseLanguage = !uiState.isAsciiMode &&
                        uiState.inputProfile.language == InputLanguage.CHINESE
                val isExpanded = isExpandedState.value

                // Side symbol column for T9 and stroke keyboards
                val splitSymbols = remember(configVersion.value, layoutState) {
                    when (layoutState) {
                        is KeyboardLayoutState.T9Pinyin -> {
                            KeysConfigHelper.keyboardT9Config.sideSymbols
                                ?: KeysConfigHelper.DEFAULT_T9_SIDE_SYMBOLS
                        }
                        is KeyboardLayoutState.Stroke -> {
                            KeysConfigHelper.keyboardStrokeConfig.sideSymbols
                                ?: KeysConfigHelper.DEFAULT_STROKE_SIDE_SYMBOLS
                        }
                        else -> null
                    }
                }

                // The T9 flag decides where the syllable labels, the near flags and the selected
                // index come from.
                val isT9 = layoutState is KeyboardLayoutState.T9Pinyin
                // This revision is one of the LaunchedEffect keys below, so each new engine
                // revision triggers a fresh syllable-choice fetch.
                val cachedEngineRevision = candidateState.value.engineRevision
                val showsSentenceEdit = sentenceEditSession.value != null
                // Editable composition needs all of these at once: no sentence edit, not T9, not
                // ASCII, Chinese language, editable pinyin support and an active composition. An
                // open sentence edit therefore always hides it.
                val showsEditableComposition = !showsSentenceEdit && !isT9 &&
                    !uiState.isAsciiMode &&
                    uiState.inputProfile.language == InputLanguage.CHINESE &&
                    uiState.inputProfile.capabilities.editablePinyin &&
                    candidateState.value.isComposing
                val usesMergedLayout = uiState.inputProfile.layout == InputLayout.MERGED14
                // When this flag is true, the side-symbol column is suppressed further down.
                val showsMergedSyllableChoices = showsEditableComposition && usesMergedLayout

                // Syllable choices are reset when the session, schema or layout family changes
                val syllableChoicesState = remember(
                    uiState.inputSessionId,
                    uiState.currentSchemaId,
                    usesMergedLayout
                ) { mutableStateOf<PinyinSyllableChoices?>(null) }
                // This is kept without keys, so it outlives session and schema changes.
                // syllableChoicesState, by contrast, is recreated with null on those changes. The
                // refresh, click and reset actions all receive this counter.
                val engineRevision = remember { mutableIntStateOf(0) }

                // A change to any key cancels the running effect and starts a new one. The flag is
                // passed along, so the refresh also runs when the composition is no longer shown.
                LaunchedEffect(showsEditableComposition, cachedEngineRevision, uiState.inputSessionId, uiState.currentSchemaId, usesMergedLayout) {
                    refreshSyllableChoices(
                        showsEditableComposition,
                        callbacks,
                        cachedEngineRevision,
                        engineRevision,
                        syllableChoicesState,
                        candidateState
                    )
                }

                // T9 takes its syllables from the controller, other keyboards from the engine's choices
                var liveSyllables: List<String> = if (isT9) {
                    // Each first option becomes its pinyin label. On non-T9 keyboards, a missing
                    // choices object gives an empty row.
                    controller.getFirstOptions().map { it.pinyin }
                } else {
                    syllableChoicesState.value?.labels ?: emptyList()
                }

                // On T9, the near flags line up index for index with liveSyllables. Other
                // keyboards get an empty list, not a list of false values.
                val liveNear: List<Boolean> = if (isT9) controller.getFirstOptions().map { it.near } else emptyList()

                // T9 reports a selection only while the left panel is in SELECTION state; indexOf
                // gives -1 when the selected option is not among the current first options. On
                // other keyboards, a missing choices object also gives -1.
                var selectedIndex = if (isT9 && controller.leftPanelState == T9InputController.LeftPanelState.SELECTION) {
                    controller.getFirstOptions().indexOf(controller.selectedOption)
                } else if (!isT9) {
                    syllableChoicesState.value?.selectedIndex ?: -1
                } else -1

                // Reading the glossary revision subscribes to glossary updates; it is also a key
                // of the entries block, so annotations are redone when the glossary changes.
                val glossaryRevision = CandidateGlossary.revisionState.intValue
                val shownCandidates = expandedCandidatesState.value

                // Collapsed mode keeps every index: five candidates give [0, 1, 2, 3, 4]. Expanded
                // mode keeps only the indices that pass Tags.isSingleCharacter.
                val allSingleChar = if (!isExpanded) {
                    expandedCandidates.indices.toList()
                } else {
                    // Expanded mode: single-character candidates only
                    expandedCandidates.indices.filter { Tags.isSingleCharacter(expandedCandidates[it].text) }
                }

                // With a start of 0, the drop below removes nothing; coerceIn keeps any start
                // within 0..size, so drop never goes out of range.
                val startSingle = 0

                // allSingleChar is not a key, but it comes only from expandedCandidates and
                // isExpanded, which both are.
                val singleCharEntries = remember(
                    expandedCandidates,
                    isExpanded,
                    shownCandidates,
                    chineseLanguage,
                    glossaryRevision
                ) {
                    val entries = allSingleChar.drop(startSingle.coerceIn(0, allSingleChar.size)).map { idx ->
                        val comment = expandedCandidates[idx].comment
                        val text = expandedCandidates[idx].text
                        // Annotate Chinese candidates with the glossary
                        val finalComment = if (chineseLanguage) {
                            // The glossary takes parallel text and comment lists; one-element
                            // lists are passed, and first() picks out the single annotated
                            // comment.
                            CandidateGlossary.annotate(
                                CandidateGlossary.table,
                                listOf(expandedCandidates[idx].text),
                                listOf(comment)
                            ).first()
                        } else comment
                        // idx stays the candidate's position in expandedCandidates, even after
                        // filtering or dropping, so a click can map back to the engine's list.
                        CandidateEntry(text, finalComment, idx)
                    }
                    // Leave out the leading candidates that are already shown
                    val shown = expandedCandidatesState.value
                    // Example: shown [a, b] with entry texts [a, b, c, d] gives [c, d], but
                    // entries [a, x, ...] are kept whole. An empty shown list matches take(0) and
                    // drops nothing.
                    if (entries.take(shown.size).map { it.text } == shown) {
                        entries.drop(shown.size)
                    } else {
                        entries
                    }
                }

                // Last loaded entries, kept while the expanded list is reloading
                var snapshotState by remember(
                    revisionCounter.intValue,
                    uiState.inputSessionId,
                    isExpandedState.value
                ) { mutableStateOf(0L to emptyList<CandidateEntry>()) }

                // Entries count as ready only when both loaded flags are set and the stored engine
                // revision equals the candidate state's revision; otherwise singleCharEntries may
                // belong to an older result.
                val dataReady = currentState.expandedCandidatesLoaded && expandedLoadedState.value &&
                    engineRevisionState.longValue == currentState.engineRevision
                // The snapshot is written after a successful composition, not during it. The
                // inequality check keeps it from being rewritten, and recomposition from being
                // scheduled again, on every pass.
                SideEffect {
                    if (dataReady &&
                        currentState.candidates.isNotEmpty() &&
                        snapshotState.second != singleCharEntries
                    ) {
                        snapshotState = currentState.engineRevision to singleCharEntries
                    }
                }

                // Example: during a reload with a revision mismatch and candidates present, the
                // previous snapshot is shown. With no candidates at all, the fresh, possibly
                // empty, entries are used instead.
                var pageEntries = if (!dataReady && currentState.candidates.isNotEmpty()) {
                    snapshotState.second
                } else {
                    singleCharEntries
                }

                // The revision follows the same three cases as pageEntries, so the page always
                // gets the revision that belongs to the entries it shows.
                val stableEngineRevision = if (dataReady) {
                    currentState.engineRevision
                } else if (currentState.candidates.isNotEmpty()) {
                    snapshotState.first
                } else {
                    currentState.engineRevision
                }

                val pg = page
                val splitKeyboardEnabled = preferences.splitKeyboardEnabled
                // Geometry is built only for the full main page on English, or on Chinese with an
                // alphabetic or merged layout kind; everything else gets null.
                val qwertyGeometry = remember(configVersion.value, layoutState, uiState.inputProfile, splitKeyboardEnabled, pg) {
                    if (pg == KeyboardPage.Main(MainType.FULL) &&
                        (layoutState is KeyboardLayoutState.English ||
                            (layoutState is KeyboardLayoutState.Chinese &&
                                uiState.inputProfile.layout.kind in setOf(LayoutKind.ALPHABETIC, LayoutKind.MERGED)))
                    ) {
                        val isEnglish = layoutState is KeyboardLayoutState.English
                        val customLayout = KeysConfigHelper.letterLayout(uiState.currentSchemaId, isEnglish)
                        // A custom letter layout's typing rows come first; without one, the
                        // schema's default key rows are used.
                        val keyRows = customLayout?.typingRows()
                            ?: KeysConfigHelper.getKeyRows(uiState.currentSchemaId, isEnglish)
                        // Swipe symbols count toward the columns only on the Chinese merged-14
                        // layout.
                        val includeSwipeSymbols = !isEnglish &&
                            uiState.inputProfile.layout == InputLayout.MERGED14
                        // Splitting needs both the user preference and schema support; the
                        // fractions below change with it.
                        val canSplit = preferences.splitKeyboardEnabled &&
                            supportsSplitKeyboard(uiState.currentSchemaId, isEnglish)
                        val layoutColumns = letterKeyboardColumns(keyRows, includeSwipeSymbols)
                        // The same vertical fraction is passed in two argument positions of
                        // CandidateQwertyGeometry.
                        val verticalFraction =
                            if (canSplit) 0.10384616f else 0.17f
                        val horizontalFraction =
                            if (canSplit) 0.16f else 0.120000005f
                        CandidateQwertyGeometry(
                            layoutColumns,
                            horizontalFraction,
                            verticalFraction,
                            verticalFraction,
                            canSplit
                        )
                    } else {
                        null
                    }
                }
                // The box scope is captured only as a remember key for the candidate click action.
                val boxScope = this

                // Association candidates already shown elsewhere are skipped
                val associationCount = associationCountState.value.size
                // When a typed English word is shown, it is placed at index 0, so the drop count
                // applies to the combined list. For example, a count of 1 removes the typed word
                // itself.
                val associationCandidates = if (currentState.showsTypedEnglishWord) {
                    listOf(currentState.pendingEnglishText) + currentState.associationCandidates
                } else {
                    currentState.associationCandidates
                }

                // During sentence edit, entry indices point into sentenceCandidatesState, not into
                // expandedCandidates.
                if (showsSentenceEdit) {
                    pageEntries = sentenceCandidatesState.value.mapIndexed { i, candidate ->
                        CandidateEntry(text = candidate.text, index = i)
                    }
                }
                // The association action below receives the full association list and the count,
                // not assocEntries, which is empty during sentence edit.
                val assocEntries = if (showsSentenceEdit) emptyList() else associationCandidates.drop(associationCount)
                val expandedNow = isExpandedState.value

                // There are three outcomes: an empty list during sentence edit or merged syllable
                // choices, null when no split symbols exist, and the configured list otherwise.
                var sideSymbols: List<String>? = emptyList()
                if (!showsSentenceEdit && !showsMergedSyllableChoices) {
                    sideSymbols = if (!splitSymbols.isNullOrEmpty()) splitSymbols else null
                }
                // Sentence edit replaces whichever syllable row was chosen above with its own
                // syllables.
                if (showsSentenceEdit) {
                    liveSyllables = sentenceSyllablesState.value.map { it.pinyin }
                }
                // This is read from the engine's choices even on T9 or during sentence edit.
                val hasLetterGroup = syllableChoicesState.value?.letterGroup != null
                if (showsSentenceEdit) {
                    // indexOfFirst returns -1 when no sentence syllable is marked selected.
                    selectedIndex = sentenceSyllablesState.value.indexOfFirst { it.selected }
                }

                // The arguments are positional, so their order must match the CandidatePageState
                // constructor.
                val pageState = CandidatePageState(
                    pageEntries,
                    stableEngineRevision,
                    assocEntries,
                    candidateColor,
                    commentColor,
                    quickColor,
                    sizeInt,
                    expandedNow,
                    sideSymbols,
                    liveSyllables,
                    liveNear,
                    hasLetterGroup,
                    selectedIndex,
                    selectedSyllableColor,
                    uiState.enterKeyText,
                    isT9,
                    qwertyGeometry,
                    uiState.isFloatingMode
                )

                // A null action switches swipe-to-expand off on the page.
                val onSwipeExpandPage = if (preferences.candidateSwipeExpand) {
                    remember(onSwipeExpand, model) { swipeExpandAction(onSwipeExpand, model) }
                } else {
                    null
                }
                // Remembering the actions keeps their identity across recompositions until one of
                // their keys changes.
                val onTogglePage = remember(onDismiss, model, callbacks) {
                    togglePageAction(onDismiss, model, callbacks)
                }
                // Page toggling is only offered while there is something to page through
                val onTogglePageIfActive = if (!showsSentenceEdit &&
                    (currentState.isComposing || currentState.candidates.isNotEmpty())
                ) onTogglePage else null
                val onKeyPressDown = callbacks.onKeyPressDown
                val onKeyRelease = callbacks.onKeyRelease

                // dataReady and currentState are keys, so the click action is rebuilt with each
                // new candidate state. The many MutableState holders are passed in without being
                // keys.
                val onCandidateClick = remember(
                    boxScope, sentenceEditSession, callbacks, model, context,
                    dataReady, candidateState, currentState
                ) {
                    candidateClickAction(
                        dataReady, candidateState, callbacks, currentState, sentenceEditSession,
                        syllableChoicesLocalState, fullKeyNearLabelsState, fullKeyLabelsState, leftPanelState,
                        sentenceCandidatesState, activeSmartCategoryState, scrollTargetState, model,
                        pendingCommitState, composingTextState, editCursorState, editSegmentsState,
                        editOriginalTextState, previousSentenceCountState, sentenceSyllablesState, context
                    )
                }
                val onAssociationClick = remember(
                    associationCount, associationCandidates, candidateState, currentState, callbacks, model
                ) {
                    associationClickAction(
                        associationCount, associationCandidates, candidateState, currentState, callbacks, model
                    )
                }
                // The scroll trigger and the preferences go into the long-press action, and it is
                // rebuilt when the UI state changes.
                val onCandidateLongPress = remember(
                    sentenceEditSession, dataReady, candidateState, currentState, onDismiss,
                    callbacks, uiState, preferences, scrollTrigger
                ) {
                    candidateLongPressAction(
                        dataReady, candidateState, currentState, onDismiss, callbacks,
                        uiState, preferences, sentenceEditSession, scrollTrigger
                    )
                }
                // The syllable action shares engineRevision and syllableChoicesState with the
                // refresh effect and the reset action.
                val onSyllableClick = remember(
                    onDismiss, sentenceEditSession, callbacks, isT9, controller, syllableChoicesState, candidateState
                ) {
                    syllableClickAction(
                        onDismiss, isT9, controller, candidateState, callbacks, sentenceEditSession,
                        sentenceSyllablesState, syllableChoicesLocalState, fullKeyNearLabelsState, leftPanelState,
                        syllableChoicesState, engineRevision, composingTextState, previousSentenceCountState,
                        scrollTargetState, sentenceCandidatesState, fullKeyLabelsState, pendingCommitState,
                        editSegmentsState
                    )
                }
                // The click action is rebuilt from the same splitSymbols list that feeds the side
                // column.
                val onSideSymbolClick = remember(onDismiss, splitSymbols, callbacks) {
                    sideSymbolClickAction(onDismiss, splitSymbols, callbacks)
                }
                // Reset gets the same controller and choices holder as the syllable click action.
                val onSyllableReset = remember(isT9, controller, callbacks, syllableChoicesState, candidateState) {
                    syllableResetAction(isT9, controller, callbacks, candidateState, syllableChoicesState, engineRevision)
                }
                // Each action is bound to a fixed id for keyboardCallbackAction. Their positions
                // in CandidatePageCallbacks below go 14, 11, then the key press handlers, then 12
                // and 13, and must match that constructor.
                val onCallbackAction14 = remember(callbacks) { keyboardCallbackAction(callbacks, 14) }
                val onCallbackAction11 = remember(callbacks) { keyboardCallbackAction(callbacks, 11) }
                val onCallbackAction12 = remember(callbacks) { keyboardCallbackAction(callbacks, 12) }
                val onCallbackAction13 = remember(callbacks) { keyboardCallbackAction(callbacks, 13) }

                // The page also collects the view model's expanded-page scroll events and receives
                // onDismiss directly.
                CandidatePage(
                    pageState,
                    CandidatePageCallbacks(
                        onCandidateClick,
                        onAssociationClick,
                        onTogglePageIfActive,
                        onCandidateLongPress,
                        onSyllableClick,
                        onSideSymbolClick,
                        onSyllableReset,
                        onCallbackAction14,
                        onCallbackAction11,
                        onKeyPressDown,
                        onKeyRelease,
                        onCallbackAction12,
                        onCallbackAction13,
                        onSwipeExpandPage
                    ),
                    modifier.fillMaxSize(),
                    model.expandedPageScrollEvents,
                    onDismiss
                )

}
