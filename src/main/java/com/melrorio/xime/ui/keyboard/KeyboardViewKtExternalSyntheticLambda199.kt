/*
 * Packs four two-argument bodies into one class, selected by classId. Body 0 reacts to a sentence
 * drag range. It always records the range, then either updates an open edit session or asks
 * onOpenSentenceEdit to open one, using openingEdit and a counter so that only one request is
 * pending at a time. Bodies 1 and 2 each render one GuideText composable, LogFilesList or
 * SpeechModelPicker, from stored arguments. Body 3 is composable content that shows a TextButton
 * whose click handler is remembered and rebuilt only when its inputs change.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier

import com.melrorio.xime.CustomLayoutActivityKtExternalSyntheticLambda59
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.SentenceEditSession
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.QwertySwipeSymbols
import com.melrorio.xime.ui.settings.`ComposableSingletons$SettingsSearchKt`
import com.melrorio.xime.ui.settings.GuideText

// Merged lambdas sharing one class; classId picks the body that runs.
class KeyboardViewKtExternalSyntheticLambda199 private constructor(
    private val classId: Int,
    private val slot0: Any?,
    private val slot1: Any?,
    private val slot3: Any?,
    private val slot4: Any?,
    private val slot5: Any?,
    private val slot6: Any?,
    private val slot7: Any?
) : (Any?, Any?) -> Unit {
    /**
     * Creates body 3, placing the arguments into slots in a different order from the parameters:
     * context goes to slot0, progressState to slot1, nameState to slot3, trackedState to slot4,
     * messageState to slot5, installState to slot6 and resultState to slot7. The else branch of
     * invoke reads them back from exactly these slots.
     */
    constructor(
        context: Context,
        nameState: MutableState<*>,
        trackedState: MutableState<*>,
        installState: MutableState<*>,
        progressState: MutableState<*>,
        messageState: MutableState<*>,
        resultState: MutableState<*>
    ) : this(
        3,
        context,
        progressState,
        nameState,
        trackedState,
        messageState,
        installState,
        resultState
    )
    /**
     * Creates body 0, storing the arguments in parameter order into slot0, slot1 and slot3 to
     * slot7.
     */
    constructor(
        candidateState: CandidateState,
        callbacks: KeyboardCallbacks,
        sentenceDrag: MutableState<*>,
        sentenceEdit: MutableState<*>,
        candidateStateHolder: State<*>,
        openingEdit: MutableState<*>,
        editRequest: MutableIntState
    ) : this(
        0,
        candidateState,
        callbacks,
        sentenceDrag,
        sentenceEdit,
        candidateStateHolder,
        openingEdit,
        editRequest
    )
    /**
     * General constructor whose id becomes classId, used for bodies 1 and 2. Callback lands in
     * slot6 and sixth in slot5. This is why body 1 reads its context from slot5, and body 2 reads
     * onSwitch from slot5 and onDownload from slot6.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        callback: Function1<*, *>,
        sixth: Any?,
        seventh: Any?,
        flags: Int,
        id: Int
    ) : this(
        id,
        first,
        second,
        third,
        fourth,
        sixth,
        callback,
        seventh
    )
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (classId) {
            0 -> {
                val candidateState = slot0 as CandidateState
                val callbacks = slot1 as KeyboardCallbacks
                val sentenceDrag = slot3 as MutableState<Pair<Int, Int>?>
                val sentenceEdit = slot4 as MutableState<*>
                val candidateStateHolder = slot5 as State<*>
                val openingEdit = slot6 as MutableState<Boolean>
                val editRequest = slot7 as MutableIntState
                val start = p1 as Int
                val end = p2 as Int
                // The engine revision is read at drag time and handed to onOpenSentenceEdit
                // together with the range.
                val engineRevision = candidateState.engineRevision
                // The range is stored before any branching, so both the in-session update and a
                // session opened later see the latest drag.
                sentenceDrag.value = start to end
                val sentenceEditSession = sentenceEdit.value as SentenceEditSession?
                if (sentenceEditSession != null) {
                    showSentenceDrag(
                        candidateStateHolder,
                        callbacks,
                        sentenceDrag,
                        sentenceEdit,
                        sentenceEditSession
                    )
                    return
                }
                // While a request is pending, further drags only update sentenceDrag and do not
                // start another request.
                if (openingEdit.value) return
                openingEdit.value = true
                // Each request gets a new id from the counter. For example, a counter at 4 becomes
                // 5, and the callback object receives both 5 and the counter itself.
                editRequest.intValue = editRequest.intValue + 1
                val sessionId = editRequest.intValue
                val onOpenSentenceEdit = callbacks.onOpenSentenceEdit
                // Without the callback no request can be made, so the flag is reset here.
                // Otherwise openingEdit would stay true and block every later drag.
                if (onOpenSentenceEdit == null) {
                    openingEdit.value = false
                    return
                }
                // The opening flag stays set until the callback object built here runs. Clearing
                // it is left to that object, which holds openingEdit.
                onOpenSentenceEdit(
                    start,
                    end,
                    engineRevision,
                    KeyboardViewKtExternalSyntheticLambda232(
                        sessionId,
                        editRequest,
                        openingEdit,
                        sentenceDrag,
                        candidateStateHolder,
                        callbacks,
                        sentenceEdit
                    )
                )
                return
            }
            1 -> {
                val logFiles = slot0 as List<*>
                val firstAction = slot1 as Function1<*, *>
                val secondAction = slot3 as Function1<*, *>
                val thirdAction = slot4 as Function1<*, *>
                val fourthAction = slot6 as Function1<*, *>
                val context = slot5 as Context
                val modifier = slot7 as Modifier
                val composer = p1 as Composer
                // All arguments come from the slots set by the general constructor. The composer
                // is taken from the first invoke argument.
                GuideText.LogFilesList(
                    logFiles,
                    firstAction,
                    secondAction,
                    thirdAction,
                    fourthAction,
                    context,
                    modifier,
                    composer,
                    updateChangedFlags(1)
                )
                return
            }
            2 -> {
                val language = slot0 as InputLanguage
                val selected = slot1 as String?
                val installed = slot3 as Set<*>
                val sizes = slot4 as Map<*, *>
                val onDownload = slot6 as Function1<*, *>
                val onSwitch = slot5 as Function1<*, *>
                val onImport = slot7 as Function0<*>
                val composer = p1 as Composer
                // onSwitch comes from slot5 and onDownload from slot6, matching how the general
                // constructor placed sixth and callback.
                GuideText.SpeechModelPicker(
                    language,
                    selected,
                    installed,
                    sizes,
                    onDownload,
                    onSwitch,
                    onImport,
                    composer,
                    updateChangedFlags(1572865)
                )
                return
            }
            else -> {
                val nameState = slot3 as MutableState<*>
                val context = slot0 as Context
                val trackedState = slot4 as MutableState<*>
                val installState = slot6 as MutableState<*>
                val progressState = slot1 as MutableState<*>
                val messageState = slot5 as MutableState<*>
                val resultState = slot7 as MutableState<*>
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // Skip the content when recomposition finds nothing changed.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    // The button is enabled only when versionName of the current name string is
                    // non-empty.
                    val enabled = QwertySwipeSymbols.versionName(nameState.value as String).isNotEmpty()
                    // Each composer.changed check is evaluated (or, not ||), so every input's
                    // current value is compared against the previous pass even after one has
                    // already changed.
                    val invalid = composer.changed(nameState) or composer.changedInstance(context) or
                        composer.changed(trackedState)
                    var onClick = composer.rememberedValue()
                    // Composer.Empty means nothing has been remembered yet, as on first
                    // composition, so a handler has to be created even if no input changed.
                    if (invalid || onClick == Composer.Empty) {
                        val install = CustomLayoutActivityKtExternalSyntheticLambda59(
                            context,
                            nameState,
                            installState,
                            progressState,
                            trackedState,
                            messageState,
                            resultState
                        )
                        // Remembering the handler keeps the same onClick instance across
                        // recompositions until nameState, context or trackedState changes.
                        composer.updateRememberedValue(install)
                        onClick = install
                    }
                    CardKt.TextButton(
                        onClick as Function0<*>,
                        null,
                        enabled,
                        null,
                        null,
                        null,
                        `ComposableSingletons$SettingsSearchKt`.`_lambda$_327804734`,
                        composer,
                        805306368,
                        506
                    )
                } else {
                    // When shouldExecute returns false, the whole group is skipped and the
                    // previously emitted button stays as it was.
                    composer.skipToGroupEnd()
                }
                return
            }
        }
    }
}
