/*
 * Renders the keyboard's candidate bar from inside a Compose group. It reads the keyboard UI
 * state, the candidate state and dozens of state holders, derives display flags such as the bar
 * state, the English hint and glossary availability, and builds a set of event handlers. Each
 * handler is stored in the composer's remembered slots and rebuilt only when one of its keyed
 * inputs changes. All handlers are packed into CandidateBarCallbacks and passed with the flags to
 * CandidateBar. Remembered slots are read in a fixed order, so conditional handlers sit inside
 * their own replace groups. Many handlers capture the same MutableState holders, so an action
 * taken in one handler is seen by the others through those shared holders.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.material3.`BadgeKt$$ExternalSyntheticLambda0`
import androidx.compose.material3.`MenuKt$$ExternalSyntheticLambda0`
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.`GapComposerKt$$ExternalSyntheticLambda1`
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.navigation.compose.`NavHostKt$$ExternalSyntheticLambda12`
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda19`
import com.melrorio.xime.gloss.CandidateGlossary
import com.melrorio.xime.keyboard.KeyboardPage
import com.melrorio.xime.ocr.`OcrCameraPanelKt$$ExternalSyntheticLambda15`
import com.melrorio.xime.rime.PinyinEditBuffer
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.rime.RimeProcessResult
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.ui.settings.`SideSymbolEditorKt$SideSymbolEditor$2$1$1`
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel

/**
 * Serves as the body of a composable content lambda, taking a composer and a changed bitmask. The
 * constructor holds every value the bar needs: plain flags, colours and models that are passed
 * straight through, and MutableState or MutableIntState holders that the handlers capture and
 * share. The invoke method reads them in one pass and either composes the bar or skips the group.
 */
class KeyboardViewLambda186(
    val useGesture: Boolean,
    val contentState: State<*>,
    val page: KeyboardPage,
    val candidateBarState: CandidateBarState,
    val uiState: KeyboardUiState,
    val model: KeyboardViewModel,
    val compositionTextState: State<*>,
    val result: RimeProcessResult?,
    val preview: GlideEnglishPreview?,
    val glossaryEnabled: Boolean,
    val englishSuggestionsEnabled: Boolean,
    val candidateState: CandidateState,
    val handwritingActive: Boolean,
    val restrictedInput: Boolean,
    val voiceLevelState: State<*>,
    val voiceWaveformState: State<*>,
    val contentColor: Color,
    val secondaryContentColor: Color,
    val accentColor: Color,
    val dividerColor: Color,
    val highlightColor: Color,
    val editor: InlineQuickActionEditor,
    val callbacks: KeyboardCallbacks,
    val editingBlocked: Boolean,
    val preferences: KeyboardInputPreferences,
    val pinyinEditSessionState: MutableState<*>,
    val pinyinEditSelectionState: MutableState<*>,
    val preeditSegments: List<*>,
    val pinyinEditIndexState: MutableIntState,
    val sentenceEditSessionState: MutableState<*>,
    val context: Context,
    val selectContext: Context,
    val handwritingState: MutableState<*>,
    val queue: HandwritingCandidateQueue,
    val commitContext: Context,
    val queueIndexState: MutableIntState,
    val extraCandidates: List<*>,
    val pressState: MutableState<*>,
    val pressTimeState: ParcelableSnapshotMutableLongState,
    val pressTargetState: MutableState<*>,
    val toggleState: MutableState<*>,
    val onBeforeAction: () -> Unit,
    val currentPage: KeyboardPage,
    val overlayActive: Boolean,
    val expandedState: MutableState<*>,
    val detailState: MutableState<*>,
    val onClose: () -> Unit,
    val toolbarItems: List<*>,
    val candidateItems: ArrayList<*>,
    val onCandidateAction: (Any?, Any?) -> Unit,
    val gestureBarState: MutableState<*>,
    val dragStartState: MutableState<*>,
    val dragEndState: MutableState<*>,
    val dragRangeState: MutableState<*>,
    val dragOffsetState: MutableState<*>,
    val dragAnchorState: MutableState<*>,
    val selectionStartState: MutableState<*>,
    val selectionEndState: MutableState<*>,
    val highlightRangeState: MutableState<*>,
    val reselectState: MutableState<*>,
    val clipboardIndexState: MutableIntState,
    val symbolEditorOpenState: MutableState<*>,
    val symbolEditorTargetState: MutableState<*>,
    val symbolEditorTextState: MutableState<*>,
    val symbolEditorIndexState: MutableIntState,
    val pinyinEditHistoryState: MutableState<*>,
    val pinyinEditPendingState: MutableState<*>,
    val pinyinEditCaretState: MutableIntState,
    val pinyinEditModeState: MutableState<*>,
    val segmentBoundsState: MutableState<*>,
    val commitPendingState: MutableState<*>,
) : Function2<Composer?, Int, Unit> {
    // The state holders are star-projected, so each read is cast to its expected type at the point
    // of use; a holder carrying another type throws ClassCastException there instead of being
    // caught at compile time.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer?, changed: Int) {
        // BoxScopeInstance is used only as a key in two changed checks below, next to the handlers
        // that depend on it.
        val instance = BoxScopeInstance
        // Composer.Empty is the marker rememberedValue returns for a slot with nothing stored yet,
        // which is the case on first composition; each remember block below tests for it by
        // identity.
        val empty = Composer.Empty
        // Under the Compose changed-bit convention, the low two bits equal to 2 mean the caller
        // reports no parameter change, which lets the group be skipped.
        val parametersChanged = (changed and 3) != 2
        // The composer is cast directly to GapComposer; a null composer or any other
        // implementation throws at this cast before anything is composed.
        val gapComposer = composer as GapComposer
        // If the composer decides no work is needed, control falls to skipToGroupEnd at the end of
        // the method and the previous output is kept.
        if (gapComposer.shouldExecute(changed and 1, parametersChanged)) {
            var overlayModifier: Modifier = Modifier
            // The gesture path opens a replace group because it reads two remembered slots that
            // the other path does not; the else branch opens an empty group under a different key
            // so the slot layout stays consistent whichever branch runs.
            if (useGesture) {
                gapComposer.startReplaceGroup(-2133344759)
                // The semantics block has no keys, so it is created once and the same instance
                // survives every later recomposition of this group.
                var semantics = gapComposer.rememberedValue()
                if (semantics === empty) {
                    semantics = `ShiftKeyIcons$$ExternalSyntheticLambda0`(14)
                    gapComposer.updateRememberedValue(semantics)
                }
                // clearAndSetSemantics drops the accessibility semantics of the content beneath
                // this modifier and replaces them with whatever the remembered block sets.
                val semanticsModifier =
                    overlayModifier.clearAndSetSemantics(semantics as (SemanticsPropertyReceiver) -> Unit)
                var pointerHandler = gapComposer.rememberedValue()
                if (pointerHandler === empty) {
                    // The pointer handler is a shared singleton instance, so remembering it only
                    // fixes its slot; there are no inputs that would ever rebuild it.
                    pointerHandler = `EmojiKeyboardLayoutKt$SkinTonePickerOverlay$1$1$2$1`.`INSTANCE$1`
                    gapComposer.updateRememberedValue(pointerHandler)
                }
                // With Unit as the pointerInput key, the pointer-handling coroutine is not
                // restarted by recomposition; only removing the modifier or the node ends it.
                overlayModifier = semanticsModifier.pointerInput(Unit, pointerHandler as PointerInputEventHandler)
                // Closes the gesture replace group; the boolean argument to end is passed as false
                // here and in every other group this method closes.
                gapComposer.end(false)
            } else {
                // The empty group keeps the group count identical to the gesture path, so the
                // remembered slots that follow line up in both cases.
                gapComposer.startReplaceGroup(-2133333957)
                gapComposer.end(false)
            }
            val local = LocalClipboardPanelExpansion
            // The composed factory runs in composition for each element that uses the modifier, so
            // any state it remembers belongs to that element and not to this group.
            val composedModifier = overlayModifier.composed(
                factory = `BadgeKt$$ExternalSyntheticLambda0`(22) as @Composable Modifier.() -> Modifier
            )
            // The draw block captures contentState, so it is rebuilt whenever a different holder
            // instance arrives, keeping the drawn content tied to the current holder.
            val contentChanged = gapComposer.changed(contentState)
            var drawBlock = gapComposer.rememberedValue()
            if (contentChanged || drawBlock === empty) {
                drawBlock = `CustomLayoutActivityKt$$ExternalSyntheticLambda19`(contentState, 7)
                gapComposer.updateRememberedValue(drawBlock)
            }
            // drawWithContent lets the block choose when to draw the children, so it can paint
            // before, after or around them.
            val drawModifier = composedModifier.drawWithContent(drawBlock as ContentDrawScope.() -> Unit)
            // Overlay pages force an idle bar and hide the toolbar items further down.
            val isOverlay = page is KeyboardPage.Overlay
            // Overlays and the clipboard view during voice or handwriting input show an idle bar.
            val barState: CandidateBarState =
                if (!isOverlay && (candidateBarState !is CandidateBarState.ClipboardDisplay
                            || !uiState.voiceSticky && !uiState.isHandwritingMode && !model.hasTemporaryHandwriting)
                ) {
                    // In gesture mode the displayed state comes from gestureBarState, so a gesture
                    // can override the state the caller passed in.
                    if (useGesture) gestureBarState.value as CandidateBarState else candidateBarState
                } else {
                    CandidateBarState.Idle
                }
            // The composition text holder must hold a String; it is later tested through
            // CharSequence to decide whether the preedit editor is offered.
            val compositionText = compositionTextState.value as String
            // hasPreview is true if either an engine result or a glide English preview exists,
            // even when the other is null.
            val hasPreview = result != null || preview != null
            val isAsciiMode = uiState.isAsciiMode
            // typesLetters is true in ASCII mode or when the active input profile types letters
            // directly, whichever applies.
            val typesLetters = isAsciiMode || uiState.inputProfile.typesLettersDirectly
            val expanded = expandedState.value as Boolean
            // The glossary is offered only when the preference is on and CandidateGlossary.table
            // has been loaded; a null table hides it even with the preference enabled.
            val glossaryAvailable = if (glossaryEnabled) {
                CandidateGlossary.table != null
            } else {
                false
            }
            // Example: with suggestions enabled, a Chinese input mode, no pending English text, no
            // handwriting and unrestricted input the hint shows; a single pending English
            // character is enough to suppress it.
            val showEnglishHint = englishSuggestionsEnabled && !isAsciiMode &&
                    candidateState.pendingEnglishText.length == 0 && !handwritingActive && !restrictedInput
            val isFloatingMode = uiState.isFloatingMode
            val voiceSticky = uiState.voiceSticky
            // The voice level holder may carry any Number, which is narrowed to Float for the bar.
            val voiceLevel = (voiceLevelState.value as Number).toFloat()
            // The waveform holder must hold a FloatArray; any other type throws at this cast.
            val voiceWaveform = voiceWaveformState.value as FloatArray
            val voiceRecognitionState = uiState.voiceRecognitionState
            val voicePluginName = uiState.voicePluginName
            // The visuals pass Color.Transparent as the first colour, followed by the caller's
            // content, secondary, accent, divider and highlight colours and the dark-theme flag.
            val visuals = CandidateBarVisuals(
                Color.Transparent,
                contentColor,
                secondaryContentColor,
                accentColor,
                dividerColor,
                highlightColor,
                uiState.isDarkTheme,
            )
            // While the inline quick-action editor is active, the toolbar-update callback is
            // withheld by passing null, so the bar cannot rewrite toolbar buttons during editing.
            val active = editor.active
            var onOpenPreeditEditor: ((Any?) -> Unit)? = null
            val onUpdateToolbarButtons = if (active) {
                null
            } else {
                callbacks.onUpdateToolbarButtons
            }
            // The clipboard image callbacks are forwarded unchanged from callbacks and are not
            // remembered here.
            val onClipboardImageSelect = callbacks.onClipboardImageSelect
            val onExpandClipboardImages = callbacks.onExpandClipboardImages
            // The sentence edit session is read once here and reused in the first branch test
            // below.
            val sentenceEditSession = sentenceEditSessionState.value as SentenceEditSession?
            val onSentenceRangeDrag: ((Any?, Any?) -> Unit)?
            if (sentenceEditSession == null && !handwritingActive && !editingBlocked && !isAsciiMode &&
                usesSentenceDragEdit(uiState.inputProfile) && !restrictedInput &&
                preferences.sentenceDragEdit && (candidateState.candidates.firstOrNull()?.length ?: 0) >= 5
            ) {
                // Each branch of this three-way choice opens its own replace group so the
                // remembered slot used by one branch is never reused by another.
                gapComposer.startReplaceGroup(-1700215832)
                // The checks are joined with the non-short-circuit or, so every changed call runs
                // and records its key even after an earlier one has returned true; a
                // short-circuiting operator would leave later slots unvisited.
                val dragChanged = gapComposer.changedInstance(callbacks) or
                        gapComposer.changedInstance(candidateState) or
                        gapComposer.changed(pinyinEditSessionState) or
                        gapComposer.changed(pinyinEditSelectionState) or
                        gapComposer.changedInstance(preeditSegments) or
                        gapComposer.changed(pinyinEditIndexState) or
                        gapComposer.changed(sentenceEditSessionState) or
                        gapComposer.changedInstance(model) or
                        gapComposer.changedInstance(context)
                var dragHandler = gapComposer.rememberedValue()
                if (dragChanged || dragHandler === empty) {
                    // The drag handler captures the drag, selection, highlight and pinyin edit
                    // holders, so it can change them directly and the other handlers that capture
                    // the same holders observe the result.
                    dragHandler = `KeyboardViewKt$$ExternalSyntheticLambda205`(
                        callbacks, candidateState, model, context, preeditSegments, sentenceEditSessionState,
                        dragStartState, dragEndState, dragRangeState, dragOffsetState, dragAnchorState,
                        pinyinEditSessionState, pinyinEditHistoryState, pinyinEditSelectionState,
                        pinyinEditIndexState, pinyinEditPendingState, highlightRangeState, pinyinEditCaretState,
                        pinyinEditModeState, reselectState, selectionStartState, selectionEndState,
                        segmentBoundsState
                    )
                    gapComposer.updateRememberedValue(dragHandler)
                }
                onSentenceRangeDrag = dragHandler as (Any?, Any?) -> Unit
                gapComposer.end(false)
            } else if (sentenceEditSessionState.value as SentenceEditSession? == null && !handwritingActive &&
                !editingBlocked && !isAsciiMode &&
                uiState.inputProfile.let { it.scheme == InputScheme.PINYIN && it.layout.kind == LayoutKind.T9 } &&
                callbacks.onReselectSentenceRange != null && !restrictedInput &&
                preferences.sentenceDragEdit && (candidateState.candidates.firstOrNull()?.length ?: 0) >= 5
            ) {
                gapComposer.startReplaceGroup(-1698754895)
                // The reselect handler captures only candidateState and callbacks, so those two
                // are its only keys.
                val reselectChanged = gapComposer.changedInstance(candidateState) or
                        gapComposer.changedInstance(callbacks)
                var reselectHandler = gapComposer.rememberedValue()
                if (reselectChanged || reselectHandler === empty) {
                    reselectHandler = `GapComposerKt$$ExternalSyntheticLambda1`(candidateState, callbacks, 27)
                    gapComposer.updateRememberedValue(reselectHandler)
                }
                onSentenceRangeDrag = reselectHandler as (Any?, Any?) -> Unit
                gapComposer.end(false)
            } else {
                // With neither branch taken, an empty group keeps the slot layout stable and
                // CandidateBar receives no range-drag handler.
                gapComposer.startReplaceGroup(-1698473974)
                gapComposer.end(false)
                onSentenceRangeDrag = null
            }
            // The candidate-selection handler is keyed on every input it captures that can change
            // identity, including the engine result, the preview and the handwriting queue, so it
            // never acts on stale ones.
            val selectChanged = gapComposer.changed(sentenceEditSessionState) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(model) or
                    gapComposer.changedInstance(selectContext) or
                    gapComposer.changed(instance) or
                    gapComposer.changedInstance(result) or
                    gapComposer.changedInstance(preview) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changedInstance(candidateState) or
                    gapComposer.changed(pinyinEditSessionState) or
                    gapComposer.changed(pinyinEditSelectionState) or
                    gapComposer.changedInstance(preeditSegments) or
                    gapComposer.changed(pinyinEditIndexState) or
                    gapComposer.changed(handwritingState) or
                    gapComposer.changedInstance(queue) or
                    gapComposer.changedInstance(commitContext) or
                    gapComposer.changed(queueIndexState) or
                    gapComposer.changed(restrictedInput) or
                    gapComposer.changedInstance(extraCandidates)
            var selectHandler = gapComposer.rememberedValue()
            if (selectChanged || selectHandler === empty) {
                // Holders captured here but not listed as keys, such as selectionStartState or
                // commitPendingState, stay as the instances captured at build time; replacing one
                // of those holder objects would not rebuild this handler.
                selectHandler = `KeyboardViewKt$$ExternalSyntheticLambda207`(
                    result, preview, handwritingActive, callbacks, candidateState, restrictedInput, extraCandidates,
                    sentenceEditSessionState, selectionStartState, dragStartState, selectionEndState,
                    highlightRangeState, reselectState, preeditSegments, handwritingState, queue, commitContext,
                    commitPendingState, pinyinEditModeState, model, selectContext, dragEndState, dragRangeState,
                    pinyinEditPendingState, dragAnchorState, dragOffsetState, pinyinEditCaretState,
                    segmentBoundsState, pinyinEditSessionState, pinyinEditHistoryState, pinyinEditSelectionState,
                    pinyinEditIndexState, queueIndexState
                )
                gapComposer.updateRememberedValue(selectHandler)
            }
            val onCandidateSelected = selectHandler as (Any?) -> Unit
            // The long-press handler shares pressState, pressTimeState and pressTargetState, so a
            // press records its target and timestamp in holders other code can read.
            val pressChanged = gapComposer.changed(pressState) or
                    gapComposer.changed(pressTimeState) or
                    gapComposer.changedInstance(candidateState) or
                    gapComposer.changed(pressTargetState) or
                    gapComposer.changed(restrictedInput)
            var pressHandler = gapComposer.rememberedValue()
            if (pressChanged || pressHandler === empty) {
                pressHandler = `MenuKt$$ExternalSyntheticLambda0`(
                    candidateState, restrictedInput, pressState, pressTimeState, pressTargetState
                )
                gapComposer.updateRememberedValue(pressHandler)
            }
            val onCandidateLongPress = pressHandler as (Any?) -> Unit
            // The toggle handler depends only on toggleState and is rebuilt only if a different
            // holder is supplied.
            val toggleChanged = gapComposer.changed(toggleState)
            var toggleHandler = gapComposer.rememberedValue()
            if (toggleChanged || toggleHandler === empty) {
                toggleHandler = `KeyboardViewKt$$ExternalSyntheticLambda8`(toggleState, 6)
                gapComposer.updateRememberedValue(toggleHandler)
            }
            val onToggle = toggleHandler as (Any?) -> Unit
            // onModelCommand and onModelCommandSecondary are built from the same class with the
            // same keys and differ only in the integer passed last.
            val modelCommandChanged = gapComposer.changed(onBeforeAction) or gapComposer.changedInstance(model)
            var modelCommand = gapComposer.rememberedValue()
            if (modelCommandChanged || modelCommand === empty) {
                modelCommand = `KeyboardViewKt$$ExternalSyntheticLambda87`(onBeforeAction, model, 3)
                gapComposer.updateRememberedValue(modelCommand)
            }
            val onModelCommand = modelCommand as () -> Unit
            // The overlay handler captures the current page and overlayActive, so a page or
            // overlay change rebuilds it before the next tap.
            val overlayChanged = gapComposer.changed(onBeforeAction) or
                    gapComposer.changedInstance(editor) or
                    gapComposer.changedInstance(currentPage) or
                    gapComposer.changedInstance(model) or
                    gapComposer.changed(overlayActive) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changedInstance(queue) or
                    gapComposer.changed(handwritingState) or
                    gapComposer.changed(queueIndexState)
            var overlayHandler = gapComposer.rememberedValue()
            if (overlayChanged || overlayHandler === empty) {
                overlayHandler = `KeyboardViewKt$$ExternalSyntheticLambda211`(
                    onBeforeAction, editor, currentPage, model, overlayActive, callbacks, handwritingActive, queue,
                    handwritingState, queueIndexState
                )
                gapComposer.updateRememberedValue(overlayHandler)
            }
            val onOverlayAction = overlayHandler as () -> Unit
            // The profile handler is rebuilt whenever the uiState instance changes, so it works
            // with the state of the current composition.
            val profileChanged = gapComposer.changed(onBeforeAction) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(model) or
                    gapComposer.changedInstance(uiState)
            var profileHandler = gapComposer.rememberedValue()
            if (profileChanged || profileHandler === empty) {
                profileHandler = `OcrCameraPanelKt$$ExternalSyntheticLambda15`(
                    onBeforeAction, callbacks, model, uiState, 22
                )
                gapComposer.updateRememberedValue(profileHandler)
            }
            val onProfileAction = profileHandler as () -> Unit
            // clipboardIndexState is captured by the clipboard handler but is not among its keys.
            val clipboardChanged = gapComposer.changed(onBeforeAction) or
                    gapComposer.changedInstance(model) or
                    gapComposer.changed(sentenceEditSessionState) or
                    gapComposer.changedInstance(candidateBarState) or
                    gapComposer.changedInstance(callbacks)
            var clipboardHandler = gapComposer.rememberedValue()
            if (clipboardChanged || clipboardHandler === empty) {
                clipboardHandler = `KeyboardViewKt$$ExternalSyntheticLambda190`(
                    onBeforeAction, model, candidateBarState, callbacks, clipboardIndexState,
                    sentenceEditSessionState, 0
                )
                gapComposer.updateRememberedValue(clipboardHandler)
            }
            val onClipboardAction = clipboardHandler as () -> Unit
            // The handwriting handler captures the queue together with its index and state
            // holders, so it can move through queued handwriting candidates.
            val handwritingChanged = gapComposer.changed(onBeforeAction) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changedInstance(queue) or
                    gapComposer.changed(handwritingState) or
                    gapComposer.changed(queueIndexState) or
                    gapComposer.changedInstance(callbacks)
            var handwritingHandler = gapComposer.rememberedValue()
            if (handwritingChanged || handwritingHandler === empty) {
                handwritingHandler = `KeyboardViewKt$$ExternalSyntheticLambda94`(
                    onBeforeAction, handwritingActive, callbacks, queue, handwritingState, queueIndexState
                )
                gapComposer.updateRememberedValue(handwritingHandler)
            }
            val onHandwritingAction = handwritingHandler as () -> Unit
            // The content handler uses the same contentState holder as the draw block above, and
            // both are rebuilt when that holder changes.
            val contentActionChanged = gapComposer.changed(contentState) or gapComposer.changedInstance(callbacks)
            var contentHandler = gapComposer.rememberedValue()
            if (contentActionChanged || contentHandler === empty) {
                contentHandler = `KeyboardViewKt$$ExternalSyntheticLambda192`(contentState, callbacks, 0)
                gapComposer.updateRememberedValue(contentHandler)
            }
            val onContentAction = contentHandler as () -> Unit
            // The preview-selection handler captures expandedState and the handwriting queue
            // alongside the preview and result, so choosing a preview can affect expansion and
            // queued handwriting.
            val previewChanged = gapComposer.changedInstance(preview) or
                    gapComposer.changedInstance(result) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changed(handwritingState) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(queue) or
                    gapComposer.changedInstance(commitContext) or
                    gapComposer.changed(queueIndexState) or
                    gapComposer.changed(expandedState) or
                    gapComposer.changedInstance(model)
            var previewHandler = gapComposer.rememberedValue()
            if (previewChanged || previewHandler === empty) {
                previewHandler = `KeyboardViewKt$$ExternalSyntheticLambda193`(
                    preview, result, handwritingActive, callbacks, model, handwritingState, queue, expandedState,
                    commitContext, queueIndexState
                )
                gapComposer.updateRememberedValue(previewHandler)
            }
            val onPreviewSelected = previewHandler as (Any?) -> Unit
            // The menu handler depends only on onBeforeAction and callbacks.
            val menuChanged = gapComposer.changed(onBeforeAction) or gapComposer.changedInstance(callbacks)
            var menuHandler = gapComposer.rememberedValue()
            if (menuChanged || menuHandler === empty) {
                menuHandler = `MenuBarKt$$ExternalSyntheticLambda9`(onBeforeAction, callbacks, 20)
                gapComposer.updateRememberedValue(menuHandler)
            }
            val onMenuAction = menuHandler as () -> Unit
            // This handler combines onBeforeAction, callbacks and the model, and is rebuilt when
            // any of the three changes.
            val callbackModelChanged = gapComposer.changed(onBeforeAction) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(model)
            var callbackModelHandler = gapComposer.rememberedValue()
            if (callbackModelChanged || callbackModelHandler === empty) {
                callbackModelHandler = `KeyboardViewKt$$ExternalSyntheticLambda88`(onBeforeAction, callbacks, model)
                gapComposer.updateRememberedValue(callbackModelHandler)
            }
            val onCallbackModelAction = callbackModelHandler as () -> Unit
            // The sentence-edit handler captures the largest set of shared holders, covering the
            // pinyin edit, selection, highlight, segment bounds and handwriting queue, and is
            // keyed on every one of its non-holder inputs.
            val sentenceEditChanged = gapComposer.changed(sentenceEditSessionState) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(model) or
                    gapComposer.changed(pinyinEditSessionState) or
                    gapComposer.changed(pinyinEditSelectionState) or
                    gapComposer.changedInstance(preeditSegments) or
                    gapComposer.changed(pinyinEditIndexState) or
                    gapComposer.changed(onBeforeAction) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changedInstance(queue) or
                    gapComposer.changed(handwritingState) or
                    gapComposer.changed(queueIndexState) or
                    gapComposer.changedInstance(candidateBarState) or
                    gapComposer.changedInstance(candidateState)
            var sentenceEditHandler = gapComposer.rememberedValue()
            if (sentenceEditChanged || sentenceEditHandler === empty) {
                sentenceEditHandler = `KeyboardViewKt$$ExternalSyntheticLambda196`(
                    model, onBeforeAction, handwritingActive, candidateBarState, candidateState, callbacks,
                    sentenceEditSessionState, preeditSegments, queue, reselectState, selectionStartState,
                    selectionEndState, pinyinEditModeState, segmentBoundsState, highlightRangeState,
                    pinyinEditPendingState, dragAnchorState, pinyinEditCaretState, commitPendingState,
                    pinyinEditSessionState, pinyinEditHistoryState, pinyinEditSelectionState, pinyinEditIndexState,
                    handwritingState, queueIndexState
                )
                gapComposer.updateRememberedValue(sentenceEditHandler)
            }
            val onSentenceEditAction = sentenceEditHandler as () -> Unit
            val secondaryCommandChanged = gapComposer.changed(onBeforeAction) or gapComposer.changedInstance(model)
            var secondaryCommand = gapComposer.rememberedValue()
            if (secondaryCommandChanged || secondaryCommand === empty) {
                secondaryCommand = `KeyboardViewKt$$ExternalSyntheticLambda87`(onBeforeAction, model, 2)
                gapComposer.updateRememberedValue(secondaryCommand)
            }
            val onModelCommandSecondary = secondaryCommand as () -> Unit
            // The candidate-detail handler is keyed on preferences and uiState as well as
            // candidate inputs, so changing either rebuilds it.
            val detailChanged = gapComposer.changed(sentenceEditSessionState) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changed(handwritingState) or
                    gapComposer.changed(restrictedInput) or
                    gapComposer.changedInstance(extraCandidates) or
                    gapComposer.changedInstance(candidateState) or
                    gapComposer.changed(detailState) or
                    gapComposer.changedInstance(commitContext) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(uiState) or
                    gapComposer.changedInstance(preferences)
            var detailHandler = gapComposer.rememberedValue()
            if (detailChanged || detailHandler === empty) {
                // The lambda is stored in the slot before it is assigned to the local, which has
                // the same effect as the other remember blocks.
                val lambda = `KeyboardViewKt$$ExternalSyntheticLambda198`(
                    handwritingActive, restrictedInput, extraCandidates, candidateState, callbacks, uiState,
                    preferences, sentenceEditSessionState, handwritingState, commitContext, detailState
                )
                gapComposer.updateRememberedValue(lambda)
                detailHandler = lambda
            }
            val onCandidateDetail = detailHandler as (Any?) -> Unit
            // The symbol-drag handler shares the symbol editor holders with the editor-open
            // handler below, so a drag can prepare the target and text that the editor then shows.
            val symbolDragChanged = gapComposer.changed(contentState) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changed(instance) or
                    gapComposer.changedInstance(candidateState)
            var symbolDragHandler = gapComposer.rememberedValue()
            // pinyinEditIdle starts true in both branches and is cleared only below, so it ends up
            // true exactly when no pinyin edit session is open.
            var pinyinEditIdle: Boolean
            if (!symbolDragChanged && symbolDragHandler !== empty) {
                pinyinEditIdle = true
            } else {
                pinyinEditIdle = true
                val lambda = `KeyboardViewKt$$ExternalSyntheticLambda199`(
                    candidateState, callbacks, symbolEditorOpenState, symbolEditorTargetState, contentState,
                    symbolEditorTextState, symbolEditorIndexState
                )
                gapComposer.updateRememberedValue(lambda)
                symbolDragHandler = lambda
            }
            val onSymbolDrag = symbolDragHandler as (Any?, Any?) -> Unit
            // The editor-open handler is keyed only on callbacks; its four symbol editor holders
            // are captured without being keys.
            val symbolEditorChanged = gapComposer.changedInstance(callbacks)
            var symbolEditorHandler = gapComposer.rememberedValue()
            if (symbolEditorChanged || symbolEditorHandler === empty) {
                symbolEditorHandler = `SideSymbolEditorKt$SideSymbolEditor$2$1$1`(
                    callbacks, symbolEditorIndexState, symbolEditorTextState, symbolEditorOpenState,
                    symbolEditorTargetState
                )
                gapComposer.updateRememberedValue(symbolEditorHandler)
            }
            val onSymbolEditorOpen = symbolEditorHandler as () -> Unit
            // The expand toggle captures the sentence session holder and expandedState, so it can
            // account for an open sentence session when flipping expansion.
            val expandToggleChanged = gapComposer.changed(sentenceEditSessionState) or
                    gapComposer.changed(expandedState) or
                    gapComposer.changedInstance(model)
            var expandToggleHandler = gapComposer.rememberedValue()
            if (expandToggleChanged || expandToggleHandler === empty) {
                expandToggleHandler = `KeyboardViewKt$$ExternalSyntheticLambda174`(
                    model, sentenceEditSessionState, expandedState, 1
                )
                gapComposer.updateRememberedValue(expandToggleHandler)
            }
            val onExpandToggle = expandToggleHandler as () -> Unit
            // The expanded-candidate handler is rebuilt when expandedState, handwritingActive,
            // candidateState or callbacks change.
            val expandedActionChanged = gapComposer.changed(expandedState) or
                    gapComposer.changed(handwritingActive) or
                    gapComposer.changedInstance(candidateState) or
                    gapComposer.changedInstance(callbacks)
            var expandedActionHandler = gapComposer.rememberedValue()
            if (expandedActionChanged || expandedActionHandler === empty) {
                val lambda = `KeyGapLightKt$$ExternalSyntheticLambda10`(
                    handwritingActive, candidateState, callbacks, expandedState, 2
                )
                gapComposer.updateRememberedValue(lambda)
                expandedActionHandler = lambda
            }
            val onExpandedCandidateAction = expandedActionHandler as () -> Unit
            // The quick-action handler captures the inline editor, so it is rebuilt when a
            // different editor instance is supplied.
            val quickActionChanged = gapComposer.changed(onBeforeAction) or
                    gapComposer.changedInstance(callbacks) or
                    gapComposer.changedInstance(editor)
            var quickActionHandler = gapComposer.rememberedValue()
            if (quickActionChanged || quickActionHandler === empty) {
                quickActionHandler = `KeyboardViewKt$$ExternalSyntheticLambda174`(onBeforeAction, callbacks, editor)
                gapComposer.updateRememberedValue(quickActionHandler)
            }
            val onQuickActionEditor = quickActionHandler as () -> Unit
            // CandidateBarCallbacks takes the handlers by position, so changing their order here
            // hands each action to the wrong slot without any compile error, because several of
            // them share the same function type.
            val barCallbacks = CandidateBarCallbacks(
                onCandidateSelected, onCandidateLongPress, onToggle, onModelCommand, onOverlayAction,
                onProfileAction, onClipboardAction, onHandwritingAction, onContentAction, onPreviewSelected,
                onMenuAction, onCallbackModelAction, onClipboardImageSelect, onExpandClipboardImages,
                onSentenceEditAction, onModelCommandSecondary, onUpdateToolbarButtons, onCandidateDetail,
                onSentenceRangeDrag, onSymbolDrag, onSymbolEditorOpen, onExpandToggle, onExpandedCandidateAction,
                onQuickActionEditor, onClose
            )
            // Overlay pages get an empty toolbar list, while other pages show the caller's
            // toolbarItems.
            val visibleToolbarItems = if (isOverlay) emptyList<Any?>() else toolbarItems
            // An open pinyin edit session marks the bar as not idle.
            if (pinyinEditSessionState.value as PinyinEditSession? != null) {
                pinyinEditIdle = false
            }
            // The preedit editor is offered only when there is no result, no preview and empty
            // composition text, outside ASCII and overlay modes, for a schema PinyinEditBuffer
            // supports, and when callbacks provides onOpenPreeditEditor; any non-empty composition
            // text disables it.
            if (result == null && preview == null && (compositionTextState.value as CharSequence).length == 0 &&
                !isAsciiMode && !overlayActive && PinyinEditBuffer.supports(uiState.currentSchemaId) &&
                callbacks.onOpenPreeditEditor != null
            ) {
                // Like the sentence-drag choice, this conditional remember sits in its own replace
                // group so the slot is present only while the editor is offered.
                gapComposer.startReplaceGroup(-1694666212)
                val preeditChanged = gapComposer.changedInstance(preeditSegments) or
                        gapComposer.changedInstance(callbacks) or
                        gapComposer.changed(pinyinEditSelectionState) or
                        gapComposer.changed(pinyinEditIndexState) or
                        gapComposer.changed(pinyinEditSessionState) or
                        gapComposer.changedInstance(model)
                var preeditHandler = gapComposer.rememberedValue()
                if (preeditChanged || preeditHandler === empty) {
                    // The editor handler captures the preedit segments and the pinyin edit
                    // selection, index, session and history holders, so opening the editor seeds
                    // the same state the drag and sentence-edit handlers use.
                    val lambda = `NavHostKt$$ExternalSyntheticLambda12`(
                        preeditSegments, callbacks, pinyinEditSelectionState, pinyinEditIndexState, model,
                        pinyinEditSessionState, pinyinEditHistoryState, 3
                    )
                    gapComposer.updateRememberedValue(lambda)
                    preeditHandler = lambda
                }
                onOpenPreeditEditor = preeditHandler as (Any?) -> Unit
                gapComposer.end(false)
            } else {
                // The empty group keeps the slot layout stable when no editor handler exists, and
                // onOpenPreeditEditor stays null.
                gapComposer.startReplaceGroup(-1694425622)
                gapComposer.end(false)
            }
            // CandidateBar receives this composer and a changed mask of 0, so it compares its own
            // parameters rather than relying on change information from here.
            CandidateBar(
                barState, page, expanded, candidateItems, visuals, barCallbacks, visibleToolbarItems,
                drawModifier, isFloatingMode, voiceSticky, voiceLevel, voiceWaveform, voiceRecognitionState,
                voicePluginName, onOpenPreeditEditor, pinyinEditIdle, showEnglishHint, onCandidateAction,
                glossaryAvailable, compositionText, hasPreview, typesLetters, gapComposer, 0
            )
            // Returning here keeps skipToGroupEnd from running after the bar has been composed.
            return
        }
        // Reached only when the composer allows skipping, so the group's previous output is kept
        // and none of the remembered handlers are read or rebuilt.
        gapComposer.skipToGroupEnd()
    }
}
