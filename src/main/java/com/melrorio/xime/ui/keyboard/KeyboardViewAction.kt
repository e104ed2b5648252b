/*
 * Packs five different click handlers into one no-argument function object. Each public
 * constructor fixes a classId and stores its arguments in the five generic slots, and invoke casts
 * those slots back to their types and runs the branch for that id. Some constructors store their
 * arguments in a different order from their parameter lists, so the casts in invoke define which
 * slot holds what. The flag field changes the behaviour inside every branch.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.material3.`SheetDefaultsKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.model.InputPlanMessages
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.plugin.core.config.UiNodeType
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.ImeKeyRouterPinCandidateTask
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.viewmodel.ThemeSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Several keyboard and settings actions sharing one class; [classId] selects the action. */
class KeyboardViewAction private constructor(
    val classId: Int,
    val flag: Boolean,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val fifth: Any?
) : () -> Unit {

    /**
     * classId 4: state lands in the fourth slot and model in the fifth, which is what the fallback
     * branch of invoke reads back.
     */
    constructor(
        context: Context,
        onDone: () -> Unit,
        scheme: KeyboardColorScheme,
        flag: Boolean,
        model: ThemeSettingsViewModel,
        state: MutableState<*>
    ) : this(4, flag, context, onDone, scheme, state, model)

    /**
     * classId 3, the plugin config save check: the slots hold nodes, context, onSaved, store and
     * pluginId in that order.
     */
    constructor(
        nodes: List<UiNode>,
        context: Context,
        flag: Boolean,
        onSaved: () -> Unit,
        store: PluginConfigStoreImpl,
        pluginId: String
    ) : this(3, flag, nodes, context, onSaved, store, pluginId)

    constructor(
        onClear: () -> Unit,
        flag: Boolean,
        callbacks: KeyboardCallbacks,
        queue: HandwritingCandidateQueue,
        state: MutableState<*>,
        intState: MutableIntState
    ) : this(1, flag, onClear, callbacks, queue, state, intState)

    /**
     * classId 0, the delete key: the slots hold controller, callbacks, candidateState,
     * choicesState and requestState.
     */
    constructor(
        flag: Boolean,
        controller: T9InputController,
        callbacks: KeyboardCallbacks,
        candidateState: State<CandidateState>,
        choicesState: MutableState<PinyinSyllableChoices?>,
        requestState: MutableIntState
    ) : this(0, flag, controller, callbacks, candidateState, choicesState, requestState)

    /**
     * classId 2: context goes to the second slot and text to the third, while the boolean state
     * goes fourth, ahead of resultState.
     */
    constructor(
        flag: Boolean,
        scope: CoroutineScope,
        state: MutableState<Boolean>,
        context: Context,
        text: String,
        resultState: MutableState<*>
    ) : this(2, flag, scope, context, text, state, resultState)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> {
                val controller = first as T9InputController
                val callbacks = second as KeyboardCallbacks
                val candidateState = third as State<CandidateState>
                val choicesState = fourth as MutableState<PinyinSyllableChoices?>
                val requestState = fifth as MutableIntState
                // With flag set, deletion goes to the T9 controller, which is handed a
                // MenuBarAction built from the same controller and callbacks.
                if (flag) {
                    controller.onDeleted(MenuBarAction(controller, callbacks, 21))
                } else {
                    val choices = choicesState.value
                    val onUndoPinyinSyllable = callbacks.onUndoPinyinSyllable
                    // Undo the last chosen syllable while the choices still match the engine state.
                    if (choices != null && choices.chosen > 0 && onUndoPinyinSyllable != null
                        && choices.engineRevision == candidateState.value.engineRevision
                    ) {
                        // If any of the four conditions fails, the branch falls back to an
                        // ordinary delete key press, for example when chosen is 0 or the
                        // engineRevision lags behind the candidate state. The request counter is
                        // read here and handed to PinyinChoicesUpdate together with the states it
                        // came from.
                        val requestId = requestState.intValue
                        onUndoPinyinSyllable.invoke(
                            choices,
                            KeyboardCallbackAction(callbacks, 3),
                            PinyinChoicesUpdate(requestId, requestState, choicesState, 1)
                        )
                    } else {
                        callbacks.onKeyPress.invoke("delete", false)
                    }
                }
            }
            1 -> {
                val onClear = first as () -> Unit
                val callbacks = second as KeyboardCallbacks
                val queue = third as HandwritingCandidateQueue
                val state = fourth as MutableState<Any?>
                val intState = fifth as MutableIntState
                // onClear runs in both cases, before either the handwriting reset or the
                // association clear.
                onClear.invoke()
                if (flag) {
                    clearHandwriting(queue, state, intState)
                } else {
                    val onClearAssociation = callbacks.onClearAssociation
                    if (onClearAssociation != null) {
                        onClearAssociation.invoke()
                    }
                }
            }
            2 -> {
                val scope = first as CoroutineScope
                val state = fourth as MutableState<Boolean>
                val context = second as Context
                val text = third as String
                val resultState = fifth as MutableState<Any?>
                val pinned = flag
                // The state takes the new pinned value at once, before the launched task runs; the
                // task gets the same value plus context, text and resultState.
                state.value = pinned
                scope.launch(block = ImeKeyRouterPinCandidateTask(context, text, pinned, resultState, null))
            }
            3 -> {
                val nodes = first as List<UiNode>
                val context = second as Context
                val onSaved = third as () -> Unit
                val store = fourth as PluginConfigStoreImpl
                val pluginId = fifth as String
                var complete = true
                // Required secret or conditionally shown fields must have a non-blank value.
                for (node in nodes) {
                    // Only required nodes with a key that are SECRET or have a visibleWhen rule
                    // are checked; other required nodes never clear complete. Example: a required
                    // SECRET node whose stored value is null or only spaces sets complete to
                    // false. An empty node list leaves complete true.
                    if (node.required && node.key != null
                        && (node.type == UiNodeType.SECRET || node.visibleWhen != null)
                    ) {
                        val value = store.get(node.key!!)
                        if (value != null && !value.isBlank()) {
                            continue
                        }
                        complete = false
                    }
                }
                val texts = UiTexts
                // When the check fails, only a message is shown: no hosts are authorized and
                // onSaved is not called.
                if (!complete) {
                    InputPlanMessages.show(texts, context, "\u8bf7\u586b\u5199\u5fc5\u586b\u914d\u7f6e", context, 0)
                } else {
                    PluginEntries.autoAuthorizeConfiguredHosts(store, pluginId, context)
                    InputPlanMessages.show(texts, context, "\u914d\u7f6e\u5df2\u4fdd\u5b58", context, 0)
                    // onSaved is skipped when flag is set, even though host authorization and the
                    // message have already happened.
                    if (!flag) {
                        onSaved.invoke()
                    }
                }
            }
            else -> {
                // This branch is also reached for any classId other than 0 to 3. The appearance
                // change gets context, onDone and a callback built from scheme, flag, context,
                // model and state.
                val context = first as Context
                val onDone = second as () -> Unit
                val scheme = third as KeyboardColorScheme
                val model = fifth as ThemeSettingsViewModel
                val state = fourth as MutableState<Any?>
                GuideText.changeAppearance(
                    context, onDone,
                    `SheetDefaultsKt$$ExternalSyntheticLambda2`(scheme, flag, context, model, state)
                )
            }
        }
    }
}
