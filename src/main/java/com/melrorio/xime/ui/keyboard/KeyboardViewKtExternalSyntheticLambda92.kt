/*
 * Serves two unrelated callbacks, chosen by the $r8$classId value that each constructor sets, over
 * one set of loosely typed fields whose meaning depends on that constructor. With id 0 it takes a
 * tapped syllable index and routes it to one of three places: a sentence edit session's chosen
 * syllables, the T9 controller's first options, or the pinyin syllable callback. With id 1 it
 * receives a LazyListIntervalContent and appends the performance settings items in a fixed order,
 * some of them only when a message, the flag or the action is present. The action in f$0 is
 * invoked up front for a syllable tap but is only shown as a list item in the settings case.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.foundation.`ClickableKt$$ExternalSyntheticLambda1`
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import com.melrorio.xime.ocr.`OcrCameraPanelKt$$ExternalSyntheticLambda11`
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.PinyinSyllableOption
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.runtime.adaptation.PerformanceTier
import com.melrorio.xime.runtime.adaptation.PerformanceTiers.Verdict
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.PerformanceCosts.Load
import com.melrorio.xime.settings.PerformanceCosts.Source
import com.melrorio.xime.ui.settings.`PerformanceSettingsScreenKt$$ExternalSyntheticLambda6`
import com.melrorio.xime.ui.settings.`PerformanceSettingsScreenKt$$ExternalSyntheticLambda7`
import com.melrorio.xime.ui.settings.`PerformanceSettingsScreenKt$$ExternalSyntheticLambda8`
import com.melrorio.xime.ui.settings.`PerformanceSettingsScreenKt$$ExternalSyntheticLambda9`
import kotlinx.coroutines.CoroutineScope

class `KeyboardViewKt$$ExternalSyntheticLambda92` : (Any?) -> Unit {
    /**
     * Selects the branch of invoke: 0 for the syllable tap and any other value for the settings
     * list; the constructors only ever store 0 or 1.
     */
    val `$r8$classId`: Int
    /**
     * Holds the message text under id 1 and the T9InputController under id 0, which is why it is
     * typed Any? and cast in invoke.
     */
    val `f$2`: Any?
    val `f$1`: Boolean
    val `f$0`: (() -> Unit)?
    val `f$5`: MutableState<*>
    val `f$3`: Any?
    val `f$4`: Any?
    val `f$15`: Any?
    val `f$16`: Any?
    val `f$17`: Any?
    val `f$18`: Any?
    val `f$6`: MutableState<*>
    /**
     * Holds a Source under id 1 but a MutableIntState sentence index under id 0, so a cast made in
     * the wrong branch would throw.
     */
    val `f$13`: Any?
    val `f$7`: MutableState<*>
    val `f$8`: MutableState<*>
    /**
     * Holds the level state under id 1 and the revision counter under id 0.
     */
    val `f$11`: MutableIntState
    val `f$9`: MutableState<*>
    val `f$10`: MutableState<*>
    val `f$12`: MutableState<*>
    val `f$14`: MutableState<*>

    constructor(
        context: Context,
        levelState: MutableIntState,
        headerState: MutableState<*>,
        selectionState: MutableState<*>,
        applyState: MutableState<*>,
        overrideState: MutableState<*>,
        detailState: MutableState<*>,
        loadState: MutableState<*>,
        noteState: MutableState<*>,
        resetState: MutableState<*>,
        tier: PerformanceTier,
        verdict: Verdict,
        load: Load,
        otherLoad: Load,
        source: Source,
        message: String?,
        action: (() -> Unit)?,
        scope: CoroutineScope,
        flag: Boolean,
    ) {
        // Id 1 routes invoke to the settings-list branch; the field slots are filled to match the
        // casts made there, so reordering these assignments would break them.
        this.`$r8$classId` = 1
        this.`f$2` = message
        this.`f$1` = flag
        this.`f$0` = action
        this.`f$5` = headerState
        this.`f$3` = load
        this.`f$4` = otherLoad
        this.`f$15` = verdict
        this.`f$16` = context
        this.`f$17` = tier
        this.`f$18` = scope
        this.`f$6` = selectionState
        this.`f$13` = source
        this.`f$7` = applyState
        this.`f$8` = overrideState
        this.`f$11` = levelState
        this.`f$9` = detailState
        this.`f$10` = loadState
        this.`f$12` = noteState
        this.`f$14` = resetState
    }

    constructor(
        action: (() -> Unit)?,
        t9Mode: Boolean,
        t9InputController: T9InputController,
        candidateState: State<*>,
        keyboardCallbacks: KeyboardCallbacks,
        sessionState: MutableState<*>,
        syllableOptions: MutableState<*>,
        currentPinyin: MutableState<*>,
        originalPinyin: MutableState<*>,
        chosenSyllables: MutableState<*>,
        syllableChoices: MutableState<*>,
        revision: MutableIntState,
        sentenceWords: MutableState<*>,
        sentenceIndex: MutableIntState,
        sentenceWordSegments: MutableState<*>,
        wordsState: MutableState<*>,
        segmentsState: MutableState<*>,
        selectionState: MutableState<*>,
        anchorState: MutableState<*>,
    ) {
        // Id 0 routes invoke to the syllable branch, which casts f$2, f$3, f$4, f$13 and f$15 to
        // f$18 back to the types stored here.
        this.`$r8$classId` = 0
        this.`f$0` = action
        this.`f$1` = t9Mode
        this.`f$2` = t9InputController
        this.`f$3` = candidateState
        this.`f$4` = keyboardCallbacks
        this.`f$5` = sessionState
        this.`f$6` = syllableOptions
        this.`f$7` = currentPinyin
        this.`f$8` = originalPinyin
        this.`f$9` = chosenSyllables
        this.`f$10` = syllableChoices
        this.`f$11` = revision
        this.`f$12` = sentenceWords
        this.`f$13` = sentenceIndex
        this.`f$14` = sentenceWordSegments
        this.`f$15` = wordsState
        this.`f$16` = segmentsState
        this.`f$17` = selectionState
        this.`f$18` = anchorState
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?) {
        val action = `f$0`
        when (`$r8$classId`) {
            0 -> {
                val controller = `f$2` as T9InputController
                val candidateState = `f$3` as State<*>
                val callbacks = `f$4` as KeyboardCallbacks
                val sentenceIndex = `f$13` as MutableIntState
                val wordsState = `f$15` as MutableState<*>
                val segmentsState = `f$16` as MutableState<*>
                val selectionState = `f$17` as MutableState<*>
                val anchorState = `f$18` as MutableState<*>
                // The argument is the tapped option's position in whichever option list the active
                // branch reads.
                val index = obj as Int
                // Runs before any branch check, so it fires even when the tap ends up doing
                // nothing.
                action?.invoke()
                val sessionState = `f$5`
                // A live sentence edit session takes priority over both the T9 and the ordinary
                // pinyin handling.
                if (sessionState.value as SentenceEditSession? != null) {
                    val session = sessionState.value as SentenceEditSession?
                    val syllableOptions = `f$6`
                    val candidate = (syllableOptions.value as List<*>).getOrNull(index) as PinyinSyllableOption?
                    val currentPinyin = `f$7`
                    val originalPinyin = `f$8`
                    // A syllable choice only applies while the pinyin is still the original one
                    val option = if (currentPinyin.value as String? == originalPinyin.value as String?) candidate else null
                    // With no matching option the branch simply ends; it never falls back to the
                    // T9 or pinyin paths.
                    if (session != null && option != null) {
                        val chosenSyllables = `f$9`
                        // Keeps the leading chosen syllables that end at or before the new
                        // option's start. It stops at the first one that reaches past that start,
                        // dropping it and everything after it. For example, with chosen ranges
                        // ending at 2, 4 and 6 and a new option starting at 4, the first two are
                        // kept and the new option is appended after them.
                        val kept = ArrayList<Any?>()
                        for (item in chosenSyllables.value as List<*>) {
                            if ((item as PinyinSyllableOption).end > option.start) {
                                break
                            }
                            kept.add(item)
                        }
                        (chosenSyllables as MutableState<Any?>).value = kept + option
                        // Passes the updated choices, the session and the sentence, segment,
                        // selection and anchor states to the refresh helper.
                        `KeyboardView$lambda$71$0$20$6$refreshSentenceWords`(
                            callbacks, originalPinyin, `f$12`,
                            chosenSyllables, sentenceIndex, `f$14`, sessionState, wordsState, currentPinyin,
                            segmentsState, syllableOptions, selectionState, anchorState,
                            session
                        )
                        return
                    }
                } else if (`f$1`) {
                    // In T9 mode the index addresses the controller's first options; an
                    // out-of-range index is ignored.
                    val choice = controller.firstOptions.getOrNull(index) as T9InputController.SyllableOption?
                    if (choice != null) {
                        controller.onChoiceSelected(choice)
                    }
                } else {
                    val syllableChoices = `f$10`
                    // For ordinary pinyin, the stored choices are used only when their engine
                    // revision equals the current candidate state's, so choices left over from an
                    // older engine state are ignored.
                    val choices = syllableChoices.value as PinyinSyllableChoices?
                    if (choices != null &&
                        choices.engineRevision == (candidateState.value as CandidateState).engineRevision
                    ) {
                        val revision = `f$11`
                        // The counter's value at tap time goes to the completion callback together
                        // with the counter and the choices state; if onSelectPinyinSyllable is
                        // null, nothing is sent.
                        val currentRevision = revision.intValue
                        callbacks.onSelectPinyinSyllable?.invoke(
                            choices,
                            index,
                            `KeyboardViewKt$$ExternalSyntheticLambda170`(currentRevision, revision, syllableChoices, 0)
                        )
                    }
                }
            }
            else -> {
                // In the settings-list branch, the fields are cast back to the types that the id 1
                // constructor stored.
                val message = `f$2` as String?
                val load = `f$3` as Load
                val otherLoad = `f$4` as Load
                val verdict = `f$15` as Verdict
                val context = `f$16` as Context
                val tier = `f$17` as PerformanceTier
                val scope = `f$18` as CoroutineScope
                val source = `f$13` as Source
                val listContent = obj as LazyListIntervalContent
                val headerState = `f$5`
                // Items are appended in call order, so this header always comes first; it is built
                // from the header state alone.
                listContent.item(
                    null, null,
                    ComposableLambdaImpl(`OcrCameraPanelKt$$ExternalSyntheticLambda11`(headerState, 16), true, -1079058827)
                )
                val selectionState = `f$6`
                val applyState = `f$7`
                val flag = `f$1`
                val overrideState = `f$8`
                val levelState = `f$11`
                // The main settings item is always added and receives most of the captured values
                // and states.
                listContent.item(
                    null, null,
                    ComposableLambdaImpl(
                        `PerformanceSettingsScreenKt$$ExternalSyntheticLambda6`(
                            load, otherLoad, verdict, context, tier, scope, selectionState, source, applyState,
                            flag, overrideState, headerState, levelState, `f$9`, `f$10`, `f$12`, 0
                        ),
                        true, -1230116948
                    )
                )
                // The message item appears only when a message was given, and it sits between the
                // main item and the flagged item.
                if (message != null) {
                    listContent.item(
                        null, null,
                        ComposableLambdaImpl(
                            `PerformanceSettingsScreenKt$$ExternalSyntheticLambda7`(context, 0, message),
                            true, 1036771669
                        )
                    )
                }
                // This item is added only when the flag is set; the same flag is also handed to
                // the main, reset and final items.
                if (flag) {
                    listContent.item(
                        null, null,
                        ComposableLambdaImpl(
                            `PerformanceSettingsScreenKt$$ExternalSyntheticLambda8`(
                                context, source, selectionState, overrideState, levelState, 0
                            ),
                            true, 1268472272
                        )
                    )
                }
                // This item is always added, and it is the only item given the reset state from
                // f$14.
                listContent.item(
                    null, null,
                    ComposableLambdaImpl(
                        `PerformanceSettingsScreenKt$$ExternalSyntheticLambda9`(
                            source, load, scope, context, applyState, selectionState, flag, `f$14`,
                            overrideState, levelState
                        ),
                        true, 717613485
                    )
                )
                // The action becomes a list item here rather than being invoked, and only when it
                // is non-null.
                if (action != null) {
                    listContent.item(
                        null, null,
                        ComposableLambdaImpl(`ClickableKt$$ExternalSyntheticLambda1`(8, action), true, -255221729)
                    )
                }
                // The last item always closes the list and receives only the flag.
                listContent.item(
                    null, null,
                    ComposableLambdaImpl(`HoneycombKeysKt$$ExternalSyntheticLambda0`(3, flag), true, -1629623378)
                )
            }
        }
    }
}
