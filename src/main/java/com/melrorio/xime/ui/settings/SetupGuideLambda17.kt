/*
 * Holds four setup and keyboard actions as one zero-argument function object. A public constructor
 * fixes classId and spreads its captures over eleven generic slots, and invoke casts them back for
 * the chosen branch. One branch copies live setup state into a SetupGuideDraft, two finish
 * floating-keyboard gestures (a dock drag and a resize drag), and one pins clipboard cards. Every
 * branch reads or writes the typed third slot as part of its action. All work is synchronous, and
 * results leave only through the states and callbacks that were passed in.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableFloatState
import androidx.compose.runtime.State
import com.melrorio.xime.clipboard.ClipboardCard
import com.melrorio.xime.clipboard.ClipboardGroupState
import com.melrorio.xime.model.SetupAnswers
import com.melrorio.xime.model.SetupFacts
import com.melrorio.xime.model.SetupGuide
import com.melrorio.xime.model.SetupMoreChoices
import com.melrorio.xime.model.SetupMoreFacts
import com.melrorio.xime.ui.keyboard.FloatingDockGesture
import com.melrorio.xime.ui.keyboard.KeyboardPositionHighlight
import com.melrorio.xime.ui.keyboard.KeyboardResizePreviewState
import com.melrorio.xime.ui.keyboard.ResizeRect
import com.melrorio.xime.ui.keyboard.endMorph
import com.melrorio.xime.ui.keyboard.switchFloating

/**
 * Merged lambda bodies used by the setup guide, the floating keyboard, the keyboard
 * resize overlay and the clipboard; [classId] selects the body.
 */
@Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")
class SetupGuideLambda17 private constructor(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?,
    private val third: MutableState<Any?>,
    private val fourth: Any?,
    private val fifth: Any?,
    private val sixth: Any?,
    private val seventh: Any?,
    private val eighth: Any?,
    private val ninth: Any?,
    private val tenth: Any?,
    private val eleventh: Any?,
) : () -> Unit {
    /**
     * All constructors except the draft one store their arguments out of parameter order. invoke's
     * casts rely on the stored order, so a slot mapping and its branch must change together.
     */
    @Suppress("ktlint:standard:backing-property-naming", "ktlint:standard:bracket-spacing")

    /** Stores the current setup answers into the draft */
    constructor(draft: SetupGuideDraft, removable: Set<String>, facts: MutableState<Any?>, answers: MutableState<Any?>, result: MutableState<Any?>, allowMetered: MutableState<Any?>, hideDoublePinyin: MutableState<Any?>, removeIds: MutableState<Any?>, moreFacts: MutableState<Any?>, moreAnswers: MutableState<Any?>, moreResult: MutableState<Any?>) : this(
        0,
        draft,
        removable,
        facts,
        answers,
        result,
        allowMetered,
        hideDoublePinyin,
        removeIds,
        moreFacts,
        moreAnswers,
        moreResult,
    )

    /** Clipboard: pins the cards, into the group if requested */
    constructor(onPinToGroup: ((List<ClipboardCard>) -> Unit)?, cards: List<ClipboardCard>, onPin: (List<ClipboardCard>) -> Unit, onSelectionChange: (Set<String>) -> Unit, selectedKeys: Set<String>, pinToGroup: MutableState<Any?>, pinnedKeys: MutableState<Any?>, group: ClipboardGroupState, onGroupKeys: (Set<String>, (() -> Unit)?) -> Unit, markedKeys: MutableState<Any?>, selectionMode: MutableState<Any?>) : this(
        3,
        onPinToGroup,
        selectedKeys,
        pinToGroup,
        pinnedKeys,
        markedKeys,
        selectionMode,
        cards,
        onPin,
        onSelectionChange,
        group,
        onGroupKeys,
    )

    /** Keyboard dock commit */
    constructor(gesture: FloatingDockGesture, dock: ResizeRect?, onMove: (Float, Float) -> Unit, onDragEnd: () -> Unit, onDock: () -> Unit, highlight: KeyboardPositionHighlight, currentX: ParcelableSnapshotMutableFloatState, startX: ParcelableSnapshotMutableFloatState, currentY: ParcelableSnapshotMutableFloatState, startY: ParcelableSnapshotMutableFloatState, dragging: MutableState<Any?>) : this(
        1,
        gesture,
        dock,
        dragging,
        onMove,
        onDragEnd,
        onDock,
        highlight,
        currentX,
        startX,
        currentY,
        startY,
    )

    /** Keyboard resize drag-end */
    constructor(gesture: FloatingDockGesture, activeHandle: MutableState<Any?>, morphTarget: MutableState<Any?>, dragRect: MutableState<Any?>, previewState: MutableState<Any?>, dragEndCallback: MutableState<Any?>, morphProgress: ParcelableSnapshotMutableFloatState, floatingMode: MutableState<Any?>, floatingOffset: ParcelableSnapshotMutableFloatState, floatingLayout: MutableState<Any?>, floatingSize: MutableState<Any?>) : this(
        2,
        gesture,
        morphProgress,
        activeHandle,
        morphTarget,
        dragRect,
        previewState,
        dragEndCallback,
        floatingMode,
        floatingLayout,
        floatingSize,
        floatingOffset,
    )

    /**
     * classId 3 reaches the else branch, as would any unknown number.
     */
    override fun invoke(): Unit {
        when (classId) {
            0 -> {
                // Stores the current setup answers into the draft
                val draftVar = (first as SetupGuideDraft)
                val removableVar = (second as Set<String>)
                // Each value is read from its state at the moment of invoke, so the draft is a
                // snapshot; later state changes reach it only on the next call.
                val answersVar = (fourth as State<*>)
                val resultVar = (fifth as State<*>)
                val allowMeteredVar = (sixth as State<*>)
                val hideDoublePinyinVar = (seventh as State<*>)
                val removeIdsVar = (eighth as State<*>)
                val moreFactsVar = (ninth as State<*>)
                val moreAnswersVar = (tenth as State<*>)
                val moreResultVar = (eleventh as State<*>)
                // The casts are to nullable types, so a state holding null stores null in the
                // draft instead of throwing; third holds the facts.
                draftVar.facts = (third.value as SetupFacts?)
                draftVar.answers = (answersVar.value as SetupAnswers?)
                draftVar.result = (resultVar.value as SetupGuide.Result?)
                draftVar.allowMetered = (allowMeteredVar.value as Boolean?)
                draftVar.hideDoublePinyin = (hideDoublePinyinVar.value as Boolean?)
                val removeIdsValue = (removeIdsVar.value as Set<String>?)
                // removable is a plain set fixed when this object was built, not a state, so it
                // does not follow later changes.
                draftVar.removable = removableVar
                draftVar.removeIds = removeIdsValue
                draftVar.moreFacts = (moreFactsVar.value as SetupMoreFacts?)
                draftVar.moreAnswers = (moreAnswersVar.value as SetupMoreChoices?)
                draftVar.moreResult = (moreResultVar.value as List<*>?)
                return Unit
            }

            1 -> {
                // Keyboard dock commit
                val gestureVar = (first as FloatingDockGesture)
                val dockVar = (second as ResizeRect?)
                val onMoveVar = (fourth as (Float, Float) -> Unit)
                val onDragEndVar = (fifth as () -> Unit)
                val onDockVar = (sixth as () -> Unit)
                val highlightVar = (seventh as KeyboardPositionHighlight)
                val currentXVar = (eighth as ParcelableSnapshotMutableFloatState)
                val startXVar = (ninth as ParcelableSnapshotMutableFloatState)
                val currentYVar = (tenth as ParcelableSnapshotMutableFloatState)
                val startYVar = (eleventh as ParcelableSnapshotMutableFloatState)
                // Progress and armed are captured before gestureVar.cancel(), so the dock decision
                // does not depend on what cancel leaves in the gesture.
                val progressVar = gestureVar.progress
                val armedVar = gestureVar.armed
                // Dock only when the gesture is armed and fully completed over a dock target
                val dockNowVar = dockVar != null && armedVar && progressVar >= 1f
                gestureVar.cancel()
                // The total displacement of the drag is reported once. Example: start (100, 200)
                // and current (160, 150) give onMove(60, -50).
                onMoveVar(currentXVar.floatValue - startXVar.floatValue, currentYVar.floatValue - startYVar.floatValue)
                // The dragging flag in third is cleared before onDragEnd, and the dock or
                // highlight step runs only after both.
                third.value = false
                onDragEndVar()
                if (dockNowVar) {
                    onDockVar()
                } else {
                    highlightVar.trigger()
                }
                return Unit
            }

            2 -> {
                // Keyboard resize drag-end
                val gestureVar = (first as FloatingDockGesture)
                val morphProgressVar = (second as ParcelableSnapshotMutableFloatState)
                val morphTargetVar = (fourth as MutableState<Any?>)
                val dragRectVar = (fifth as MutableState<Any?>)
                val previewStateVar = (sixth as State<*>)
                val dragEndCallbackVar = (seventh as State<*>)
                val floatingModeVar = (eighth as MutableState<Any?>)
                val floatingLayoutVar = (ninth as MutableState<Any?>)
                val floatingSizeVar = (tenth as MutableState<Any?>)
                val floatingOffsetVar = (eleventh as ParcelableSnapshotMutableFloatState)
                // The active handle in third is cleared before any callback runs.
                third.value = null
                // Decided before the morph ends, as ending it may change the target
                val switchVar = gestureVar.progress >= 1f && (morphTargetVar.value as ResizeRect?) != null
                // Anything endMorph resets has already been read into switchVar.
                endMorph(gestureVar, morphTargetVar, morphProgressVar)
                // The preview's onDragEnd below requires previewState to hold a non-null
                // KeyboardResizePreviewState. The extra dragEndCallback is optional and is skipped
                // when null.
                dragRectVar.value = null
                (previewStateVar.value as KeyboardResizePreviewState).onDragEnd.invoke()
                (dragEndCallbackVar.value as (() -> Unit)?)?.invoke()
                // The floating switch comes last, after every drag-end callback, and gets the
                // mode, offset, layout and size states.
                if (switchVar) {
                    switchFloating(floatingModeVar, floatingOffsetVar, floatingLayoutVar, floatingSizeVar, false)
                }
                return Unit
            }

            else -> {
                // Clipboard: pins the cards, into the group if requested
                val onPinToGroupVar = (first as ((List<ClipboardCard>) -> Unit)?)
                val selectedKeysVar = (second as Set<String>)
                val pinnedKeysVar = (fourth as MutableState<Any?>)
                val markedKeysVar = (fifth as MutableState<Any?>)
                val selectionModeVar = (sixth as MutableState<Any?>)
                val cardsVar = (seventh as List<ClipboardCard>)
                val onPinVar = (eighth as (List<ClipboardCard>) -> Unit)
                val onSelectionChangeVar = (ninth as (Set<String>) -> Unit)
                val groupVar = (tenth as ClipboardGroupState)
                val onGroupKeysVar = (eleventh as (Set<String>, (() -> Unit)?) -> Unit)
                // pinToGroup must hold a non-null Boolean here. Grouping also needs onPinToGroup,
                // and the flag is read before it is reset to false, so each request applies to one
                // pin only.
                val toGroupVar = (third.value as Boolean) && onPinToGroupVar != null
                third.value = false
                // LinkedHashSet drops duplicate keys while keeping card order.
                val keysVar = LinkedHashSet<String>()
                for (cardVar in cardsVar) {
                    keysVar.add(cardVar.key)
                }
                // pinnedKeys must already hold a Set. The new keys are merged in, and the result
                // is stored as a new set.
                pinnedKeysVar.value = (pinnedKeysVar.value as Set<String>) + keysVar
                // Exactly one pin callback runs. onPinToGroup runs when grouping was requested and
                // available, otherwise onPin runs. toGroupVar already implies a non-null
                // onPinToGroup, so the ?. call always invokes it.
                if (toGroupVar) {
                    onPinToGroupVar?.invoke(cardsVar)
                } else {
                    onPinVar(cardsVar)
                }
                // Pinned keys leave the selection. Example: selected {a, b, c} and cards a, b give
                // onSelectionChange({c}).
                onSelectionChangeVar(selectedKeysVar - keysVar)
                // Pinned keys that are also keys of group.members go to onGroupKeys with null as
                // the second argument. Example: with only a grouped, the call is onGroupKeys({a},
                // null). When no pinned key is grouped, the call is skipped.
                val groupedVar = keysVar.filter { groupVar.members.containsKey(it) }
                if (groupedVar.isNotEmpty()) {
                    onGroupKeysVar(groupedVar.toSet(), null)
                }
                // Marks are cleared and selection mode ends on every pin. With no cards, onPin
                // still receives an empty list, and pinnedKeys and the selection keep their
                // content.
                markedKeysVar.value = emptySet<String>()
                selectionModeVar.value = false
                return Unit
            }
        }
    }
}
