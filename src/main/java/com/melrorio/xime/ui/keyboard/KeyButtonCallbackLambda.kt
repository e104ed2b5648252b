/*
 * Four unrelated one-argument callbacks share this class. Each constructor stores ten captured
 * values in a fixed slot order and sets kind, and invoke casts the argument and the slots back to
 * their types according to kind. Kind 0 takes layout coordinates, stores the key's root and drag
 * bounds and offsets, and republishes the a-z letter layout when a letter key's rect changes. Kind
 * 1 takes typed text and returns whether the preedit path took it. Kinds 2 and 3 take lazy list
 * content and append the storage space and theme settings items.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.findRootCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import com.melrorio.xime.`CustomLayoutActivityKt$$ExternalSyntheticLambda18`
import com.melrorio.xime.glide.`GlideLexicon$$ExternalSyntheticLambda6`
import com.melrorio.xime.keyboard.LetterKeyRect
import com.melrorio.xime.rime.PinyinEditSession
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.FrostedGlassProfiles
import com.melrorio.xime.settings.InputCapabilities
import com.melrorio.xime.ui.settings.AboutScreenKt
import com.melrorio.xime.ui.settings.`IconSettingsScreenKt$$ExternalSyntheticLambda1`
import com.melrorio.xime.ui.settings.`SetupGuideScreenKt$$ExternalSyntheticLambda76`
import com.melrorio.xime.ui.settings.`StorageSpaceScreenKt$$ExternalSyntheticLambda14`
import com.melrorio.xime.ui.settings.`StorageSpaceScreenKt$$ExternalSyntheticLambda15`
import com.melrorio.xime.ui.settings.`ThemeSettingsScreenKt$$ExternalSyntheticLambda15`
import com.melrorio.xime.viewmodel.KeyboardUiState
import com.melrorio.xime.viewmodel.KeyboardViewModel
import com.melrorio.xime.viewmodel.StorageSpaceViewModel
import com.melrorio.xime.viewmodel.ThemeSettingsViewModel
import java.util.Locale
import java.util.TreeMap
import kotlin.math.abs

/**
 * Several single-argument callbacks sharing one class; [kind] picks the body:
 * 0 records a key's bounds and letter geometry, 1 routes text into the preedit editor,
 * 2 builds the storage space list, 3 builds the theme settings list.
 */
class KeyButtonCallbackLambda : (Any?) -> Any? {

    /**
     * Set only by the chosen constructor, so it fixes both the branch of invoke that runs and how
     * the slots are read; the four constructors, in declared order, set kinds 0, 1, 3 and 2.
     */
    private val kind: Int

    // Captured values, in slot order.
    private val captured: List<Any?>

    /**
     * Kind 0 constructor: slots follow the parameter order, so invoke reads bounds from slot 0
     * through padding from slot 9.
     */
    constructor(
        bounds: LiveBounds,
        targets: ShiftSlideTargets?,
        space: KeyDragSpace,
        offsets: FloatArray,
        density: Density,
        geometry: LetterGeometry?,
        label: String,
        rootBounds: MutableState<Rect>,
        dragBounds: MutableState<Rect>,
        padding: PaddingValues
    ) {
        kind = 0
        captured = listOf(
            bounds,
            targets,
            space,
            offsets,
            density,
            geometry,
            label,
            rootBounds,
            dragBounds,
            padding
        )
    }

    /**
     * Kind 1 constructor; the slots do not follow the parameters: editorState, editIndex and
     * preeditActive take slots 4 to 6 and the two sessions move to slots 7 and 8, which is the
     * order the kind 1 branch of invoke reads them in.
     */
    constructor(
        uiState: KeyboardUiState,
        callbacks: KeyboardCallbacks,
        candidateState: State<CandidateState>,
        pendingInputs: MutableList<String>,
        sentenceSession: MutableState<SentenceEditSession?>,
        pinyinSession: MutableState<PinyinEditSession?>,
        editorState: MutableState<*>,
        editIndex: MutableIntState,
        preeditActive: MutableState<Boolean>,
        model: KeyboardViewModel
    ) {
        kind = 1
        captured = listOf(
            uiState,
            callbacks,
            candidateState,
            pendingInputs,
            editorState,
            editIndex,
            preeditActive,
            sentenceSession,
            pinyinSession,
            model
        )
    }

    /**
     * Kind 3 constructor; items, profiles, context, onChange and model fill slots 0 to 4, then
     * itemState, selected, settingsState, profileState and onFooterClick fill 5 to 9, matching the
     * reads in the else branch of invoke. Moving a value here without moving its read makes a cast
     * fail or hands the wrong state to an item.
     */
    constructor(
        items: ArrayList<*>,
        settingsState: MutableState<*>,
        profiles: FrostedGlassProfiles,
        context: Context,
        onChange: Function0<*>,
        model: ThemeSettingsViewModel,
        profileState: MutableState<*>,
        selected: String,
        itemState: MutableState<*>,
        onFooterClick: Function0<*>
    ) {
        kind = 3
        captured = listOf(
            items,
            profiles,
            context,
            onChange,
            model,
            itemState,
            selected,
            settingsState,
            profileState,
            onFooterClick
        )
    }

    /**
     * Kind 2 constructor; dialogState goes into slot 7, ahead of dismissAction and itemsState,
     * matching the kind 2 branch.
     */
    constructor(
        entries: List<*>?,
        model: StorageSpaceViewModel,
        primaryAction: Function0<*>,
        primaryState: State<*>,
        secondaryState: State<*>,
        context: Context,
        confirmAction: Function0<*>,
        dismissAction: Function0<*>,
        itemsState: State<*>,
        dialogState: MutableState<*>
    ) {
        kind = 2
        captured = listOf(
            entries,
            model,
            primaryAction,
            primaryState,
            secondaryState,
            context,
            confirmAction,
            dialogState,
            dismissAction,
            itemsState
        )
    }

    /**
     * p1 must be LayoutCoordinates for kind 0, a String for kind 1 and LazyListIntervalContent
     * otherwise, or its cast throws ClassCastException; the generic casts on the slots check only
     * the raw type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Kind 3 falls into the else branch, as would any other value.
        return when (kind) {
            0 -> {
                val bounds = captured[0] as LiveBounds
                val targets = captured[1] as ShiftSlideTargets?
                val space = captured[2] as KeyDragSpace
                val offsets = captured[3] as FloatArray
                val density = captured[4] as Density
                val geometry = captured[5] as LetterGeometry?
                val label = captured[6] as String
                val rootBounds = captured[7] as MutableState<Rect>
                val dragBounds = captured[8] as MutableState<Rect>
                val padding = captured[9] as PaddingValues
                val coordinates = p1 as LayoutCoordinates
                // The key's bounds in root coordinates, clipped by its ancestors, computed as the
                // root's bounding box of this node.
                rootBounds.value = coordinates.findRootCoordinates().localBoundingBoxOf(coordinates, true)
                bounds.coordinates = coordinates
                // Drag bounds change only when shift-slide targets exist; otherwise the previous
                // dragBounds value stays and is still used for the offsets below.
                if (targets != null) {
                    // Without a card the root bounds are reused; with one,
                    // space.bounds(coordinates) supplies them instead.
                    dragBounds.value = if (space.card == null) rootBounds.value else space.bounds(coordinates)
                }
                // Offsets are the drag bounds' top-left minus the padding in pixels, left padding
                // read as LTR; e.g. left 120 px with 8 dp padding at density 2.5 gives 120 - 20 =
                // 100.
                offsets[0] = dragBounds.value.left -
                    with(density) { padding.calculateLeftPadding(LayoutDirection.Ltr).toPx() }
                offsets[1] = dragBounds.value.top -
                    with(density) { padding.calculateTopPadding().toPx() }
                if (geometry != null) {
                    // Same card rule as the drag bounds, recomputed here because dragBounds is
                    // refreshed only when targets exist.
                    val keyBounds = if (space.card == null) rootBounds.value else space.bounds(coordinates)
                    val keys = geometry.keys
                    // Only one-character labels qualify; lowercasing with Locale.ROOT keeps the
                    // mapping independent of the device locale, so "Q" yields 'q' and "ab" yields
                    // null.
                    val single = label.lowercase(Locale.ROOT).singleOrNull()
                    // '{' is the character after 'z', so this keeps exactly 'a' to 'z' and drops
                    // digits and symbols.
                    val letter = if (single != null && 'a' <= single && single < '{') single else null
                    if (letter != null) {
                        // x and y are the key's left and top; width and height are the edge
                        // differences.
                        val rect = LetterKeyRect(
                            keyBounds.left,
                            keyBounds.top,
                            keyBounds.right - keyBounds.left,
                            keyBounds.bottom - keyBounds.top
                        )
                        // put returns the previous rect for the letter, so the layout is rechecked
                        // and published only when the letter is new or its rect differs by equals;
                        // an unchanged relayout publishes nothing. Keys are stored per letter, so
                        // two keys with the same letter overwrite each other.
                        if (keys.put(letter, rect) != rect) {
                            // The checks below use abs(v) <= Float.MAX_VALUE, which is false for
                            // infinities and NaN, and !(v <= 0), so every rect needs finite
                            // coordinates and a positive width and height.
                            val publish = geometry.publish
                            // Only a complete a-z layout with finite, non-empty rects is published; otherwise it is cleared.
                            val complete = keys.keys == ('a'..'z').toSet() &&
                                keys.values.all { key ->
                                    abs(key.x) <= Float.MAX_VALUE &&
                                        abs(key.y) <= Float.MAX_VALUE &&
                                        abs(key.width) <= Float.MAX_VALUE &&
                                        abs(key.height) <= Float.MAX_VALUE &&
                                        !(key.width <= 0.0f) &&
                                        !(key.height <= 0.0f)
                                }
                            // TreeMap sorts by letter, so the 26 entries are joined a to z with
                            // ';' between them, each formatted by the lambda built from keys.
                            val serialized = if (complete) {
                                TreeMap(keys).entries.joinToString(
                                    ";",
                                    transform = `GlideLexicon$$ExternalSyntheticLambda6`(2, keys)
                                )
                            } else {
                                ""
                            }
                            // Runs for every changed letter rect, so while keys are still being
                            // placed it receives the empty string each time until all 26 are
                            // valid.
                            publish.invoke(serialized)
                        }
                    }
                }
                Unit
            }
            1 -> {
                val uiState = captured[0] as KeyboardUiState
                val callbacks = captured[1] as KeyboardCallbacks
                val candidateState = captured[2] as State<CandidateState>
                val pendingInputs = captured[3] as MutableList<String>
                val editorState = captured[4] as MutableState<*>
                val editIndex = captured[5] as MutableIntState
                val preeditActive = captured[6] as MutableState<Boolean>
                val sentenceSession = captured[7] as MutableState<SentenceEditSession?>
                val pinyinSession = captured[8] as MutableState<PinyinEditSession?>
                val model = captured[9] as KeyboardViewModel
                // handled ends true only when the text went to editPreedit or into pendingInputs;
                // every other path sets it to false.
                val text = p1 as String
                var handled = true
                // Text is never taken while the quick-send form or the tool panel input is
                // focused, or while a sentence edit session exists.
                if (!uiState.quickSendFormFocused && !uiState.toolPanelInputFocused &&
                    sentenceSession.value == null
                ) {
                    // An open pinyin session takes priority and receives the text through the
                    // default-argument form of editPreedit.
                    if (pinyinSession.value != null) {
                        KeyboardViewKt.`KeyboardView$lambda$71$0$20$6$editPreedit$default`(
                            callbacks, pinyinSession, editorState, editIndex, text, null, null, 96
                        )
                    } else if (!uiState.isAsciiMode) {
                        // Without a pinyin session, the editor opens only in non-ASCII mode, when
                        // the profile can edit pinyin or stroke code, an opener callback exists,
                        // and input is under way: preedit already active, candidates composing, or
                        // non-empty input text.
                        val capabilities: InputCapabilities = uiState.inputProfile.capabilities
                        if ((capabilities.editablePinyin || capabilities.editableStrokeCode) &&
                            callbacks.onOpenPreeditEditor != null &&
                            (preeditActive.value ||
                                candidateState.value.isComposing ||
                                candidateState.value.inputText.length > 0)
                        ) {
                            // The text is queued before the call, so it is already in
                            // pendingInputs when that list is passed to openPreeditEditor.
                            pendingInputs.add(text)
                            KeyboardViewKt.`KeyboardView$lambda$71$0$20$6$openPreeditEditor`(
                                callbacks, preeditActive, editIndex, pendingInputs, model, pinyinSession, editorState
                            )
                        } else {
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
                handled
            }
            2 -> {
                // entries may be null; it is passed to the second item and decides whether the
                // third is added.
                val entries = captured[0] as List<*>?
                val model = captured[1] as StorageSpaceViewModel
                val primaryAction = captured[2] as Function0<*>
                val primaryState = captured[3] as State<*>
                val secondaryState = captured[4] as State<*>
                val context = captured[5] as Context
                val confirmAction = captured[6] as Function0<*>
                val dialogState = captured[7] as MutableState<*>
                val dismissAction = captured[8] as Function0<*>
                val itemsState = captured[9] as State<*>
                val content = p1 as LazyListIntervalContent
                // The first two items are always added; the third, built with the confirm and
                // dismiss actions, itemsState and dialogState, only when entries is non-null.
                content.item(
                    content = ComposableLambdaImpl(
                        `CustomLayoutActivityKt$$ExternalSyntheticLambda18`(
                            model, primaryAction, primaryState, secondaryState, 27
                        ),
                        true,
                        -1615990086
                    )
                )
                content.item(
                    content = ComposableLambdaImpl(
                        `StorageSpaceScreenKt$$ExternalSyntheticLambda14`(entries, context, primaryState, 0),
                        true,
                        -377023517
                    )
                )
                if (entries != null) {
                    content.item(
                        content = ComposableLambdaImpl(
                            `StorageSpaceScreenKt$$ExternalSyntheticLambda15`(
                                entries, confirmAction, dismissAction, context, itemsState, dialogState, 0
                            ),
                            true,
                            647977023
                        )
                    )
                }
                Unit
            }
            else -> {
                val items = captured[0] as ArrayList<*>
                val profiles = captured[1] as FrostedGlassProfiles
                val context = captured[2] as Context
                val onChange = captured[3] as Function0<*>
                val model = captured[4] as ThemeSettingsViewModel
                val itemState = captured[5] as MutableState<*>
                val selected = captured[6] as String
                val settingsState = captured[7] as MutableState<*>
                val profileState = captured[8] as MutableState<*>
                val onFooterClick = captured[9] as Function0<*>
                val content = p1 as LazyListIntervalContent
                // Lazy list items appear in the order item is called, so the sequence below is the
                // on-screen order of the page.
                content.item(content = AboutScreenKt.`_lambda$_483841456`)
                content.item(
                    content = ComposableLambdaImpl(
                        `KeyButtonKt$$ExternalSyntheticLambda22`(settingsState, profiles, context, onChange, model, 17),
                        true,
                        -1348095175
                    )
                )
                content.item(
                    content = ComposableLambdaImpl(
                        `ThemeSettingsScreenKt$$ExternalSyntheticLambda15`(profiles, context, onChange, profileState, 0),
                        true,
                        531431448
                    )
                )
                content.item(content = AboutScreenKt.`_lambda$_1884009225`)
                content.item(
                    content = ComposableLambdaImpl(
                        `SetupGuideScreenKt$$ExternalSyntheticLambda76`(items, selected, 1),
                        true,
                        -4482602
                    )
                )
                // One row per three items, the last row may be shorter.
                for (row in items.windowed(3, 3, true)) {
                    // Each row adds its own item plus the fixed lambda$839615148 item, so 7 items
                    // give rows of 3, 3 and 1 and six added items; an empty list adds none.
                    content.item(
                        content = ComposableLambdaImpl(
                            `CustomLayoutActivityKt$$ExternalSyntheticLambda18`(row, profiles, selected, itemState, 28),
                            true,
                            -1812257547
                        )
                    )
                    content.item(content = AboutScreenKt.`lambda$839615148`)
                }
                content.item(
                    content = ComposableLambdaImpl(
                        `CandidatePageKt$$ExternalSyntheticLambda1`(
                            context, onChange, items, selected, model, settingsState
                        ),
                        true,
                        1875044021
                    )
                )
                // The same lambda class with context and onChange is used twice, told apart only
                // by its last argument, 4 here and 5 next.
                content.item(
                    content = ComposableLambdaImpl(
                        `IconSettingsScreenKt$$ExternalSyntheticLambda1`(context, onChange, 4),
                        true,
                        -540396652
                    )
                )
                content.item(
                    content = ComposableLambdaImpl(
                        `IconSettingsScreenKt$$ExternalSyntheticLambda1`(context, onChange, 5),
                        true,
                        1339129971
                    )
                )
                content.item(content = AboutScreenKt.`_lambda$_1076310702`)
                // onFooterClick is used only by this last item.
                content.item(
                    content = ComposableLambdaImpl(
                        `ClickableKt$$ExternalSyntheticLambda1`(14, onFooterClick),
                        true,
                        803215921
                    )
                )
                // Kinds 0, 2 and 3 return Unit; only kind 1 returns a Boolean.
                Unit
            }
        }
    }
}
