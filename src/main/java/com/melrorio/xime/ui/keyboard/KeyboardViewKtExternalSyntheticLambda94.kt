/*
 * Bundles five no-argument actions that share six loosely typed fields, picked by the $r8$classId
 * value each constructor sets; the meaning of the fields depends on that constructor, and f$0 is
 * always a Boolean that steers the chosen branch. Id 0 handles a delete for T9 or pinyin input, id
 * 1 clears handwriting or association, and id 2 records the flag and launches the coroutine built
 * from ImeKeyRouter$pinCandidate$1. Id 3 checks required plugin settings before saving, and the
 * remaining id 4 calls GuideText.changeAppearance.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import androidx.compose.material3.`SheetDefaultsKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.model.`InputPlan$$ExternalSyntheticOutline0`
import com.melrorio.xime.plugin.PluginConfigStoreImpl
import com.melrorio.xime.plugin.core.config.UiNode
import com.melrorio.xime.plugin.core.config.UiNodeType
import com.melrorio.xime.rime.PinyinSyllableChoices
import com.melrorio.xime.rime.T9InputController
import com.melrorio.xime.service.CandidateState
import com.melrorio.xime.service.`ImeKeyRouter$pinCandidate$1`
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.ui.settings.GuideText
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.viewmodel.ThemeSettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class `KeyboardViewKt$$ExternalSyntheticLambda94` : () -> Unit {
    /**
     * Only the five constructors set it, to values 0 through 4; invoke treats every value not
     * matched earlier, which here is 4, as the appearance branch.
     */
    val `$r8$classId`: Int
    val `f$1`: Any?
    val `f$2`: Any?
    val `f$3`: Any?
    val `f$0`: Boolean
    val `f$5`: Any?
    val `f$4`: Any?

    constructor(
        context: Context,
        function0: Function0<*>,
        keyboardColorScheme: KeyboardColorScheme,
        z: Boolean,
        themeSettingsViewModel: ThemeSettingsViewModel,
        mutableState: MutableState<*>,
    ) {
        // The field slots differ per constructor, so each branch's casts must match the
        // assignments made by its own constructor.
        this.`$r8$classId` = 4
        this.`f$1` = context
        this.`f$2` = function0
        this.`f$3` = keyboardColorScheme
        this.`f$0` = z
        this.`f$5` = themeSettingsViewModel
        this.`f$4` = mutableState
    }

    constructor(
        list: List<*>,
        context: Context,
        z: Boolean,
        function0: Function0<*>,
        pluginConfigStoreImpl: PluginConfigStoreImpl,
        str: String,
    ) {
        this.`$r8$classId` = 3
        this.`f$1` = list
        this.`f$2` = context
        this.`f$0` = z
        this.`f$3` = function0
        this.`f$4` = pluginConfigStoreImpl
        this.`f$5` = str
    }

    constructor(
        function0: Function0<*>,
        z: Boolean,
        keyboardCallbacks: KeyboardCallbacks,
        handwritingCandidateQueue: HandwritingCandidateQueue,
        mutableState: MutableState<*>,
        mutableIntState: MutableIntState,
    ) {
        this.`$r8$classId` = 1
        this.`f$1` = function0
        this.`f$0` = z
        this.`f$2` = keyboardCallbacks
        this.`f$3` = handwritingCandidateQueue
        this.`f$4` = mutableState
        this.`f$5` = mutableIntState
    }

    constructor(
        z: Boolean,
        t9InputController: T9InputController,
        keyboardCallbacks: KeyboardCallbacks,
        state: State<*>,
        mutableState: MutableState<*>,
        mutableIntState: MutableIntState,
    ) {
        this.`$r8$classId` = 0
        this.`f$0` = z
        this.`f$1` = t9InputController
        this.`f$2` = keyboardCallbacks
        this.`f$3` = state
        this.`f$4` = mutableState
        this.`f$5` = mutableIntState
    }

    constructor(
        z: Boolean,
        coroutineScope: CoroutineScope,
        mutableState: MutableState<*>,
        context: Context,
        str: String,
        mutableState2: MutableState<*>,
    ) {
        this.`$r8$classId` = 2
        this.`f$0` = z
        this.`f$1` = coroutineScope
        this.`f$4` = mutableState
        this.`f$2` = context
        this.`f$3` = str
        this.`f$5` = mutableState2
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val z = `f$0`
        when (`$r8$classId`) {
            0 -> {
                val t9InputController = `f$1` as T9InputController
                val callbacks = `f$2` as KeyboardCallbacks
                val state = `f$3` as State<*>
                val choicesState = `f$4` as MutableState<*>
                val revision = `f$5` as MutableIntState
                if (z) {
                    // In T9 mode, deletion goes through the controller, which is passed a callback
                    // built from the controller and the callbacks.
                    t9InputController.onDeleted(`MenuBarKt$$ExternalSyntheticLambda7`(t9InputController, callbacks, 21))
                } else {
                    val chosen = choicesState.value as PinyinSyllableChoices?
                    val onUndoPinyinSyllable = callbacks.onUndoPinyinSyllable
                    // Undo the last chosen syllable when the choices still match the engine, else plain delete
                    if (chosen != null && chosen.chosen > 0 && onUndoPinyinSyllable != null &&
                        chosen.engineRevision == (state.value as CandidateState).engineRevision
                    ) {
                        // The counter's value at press time is passed to the completion callback
                        // along with the counter and the choices state.
                        val currentRevision = revision.intValue
                        onUndoPinyinSyllable.invoke(
                            chosen,
                            `KeyboardViewKt$$ExternalSyntheticLambda4`(callbacks, 3),
                            `KeyboardViewKt$$ExternalSyntheticLambda170`(currentRevision, revision, choicesState, 1)
                        )
                    } else {
                        // Reached when any check fails: there are no stored choices, none are
                        // chosen yet, there is no undo callback, or the revision no longer
                        // matches.
                        callbacks.onKeyPress.invoke("delete", false)
                    }
                }
            }
            1 -> {
                val function0 = `f$1` as Function0<*>
                val callbacks = `f$2` as KeyboardCallbacks
                val queue = `f$3` as HandwritingCandidateQueue
                val state = `f$4` as MutableState<*>
                val intState = `f$5` as MutableIntState
                // The passed function always runs first, before either kind of clearing.
                function0.invoke()
                if (z) {
                    `KeyboardView$lambda$71$0$20$6$134$clearHandwriting`(queue, state, intState)
                } else {
                    // Without handwriting, the association is cleared, and only if that callback
                    // is set.
                    callbacks.onClearAssociation?.invoke()
                }
            }
            2 -> {
                val scope = `f$1` as CoroutineScope
                val state = `f$4` as MutableState<Any?>
                val context = `f$2` as Context
                val text = `f$3` as String
                val resultState = `f$5` as MutableState<*>
                // The state takes the flag synchronously, before the launched coroutine runs; the
                // coroutine receives the same flag.
                state.value = z
                scope.launch(block = `ImeKeyRouter$pinCandidate$1`(context, text, z, resultState, null))
            }
            3 -> {
                val list = `f$1` as List<*>
                val context = `f$2` as Context
                val function0 = `f$3` as Function0<*>
                val store = `f$4` as PluginConfigStoreImpl
                val str = `f$5` as String
                // Starts true and is only ever cleared, so one missing value is enough to block
                // saving.
                var complete = true
                for (uiNode in list as Iterable<UiNode>) {
                    val key = uiNode.key
                    // Only required nodes that have a key and are either SECRET or carry a
                    // visibleWhen condition are checked; a required node of another type without a
                    // condition is never checked here.
                    if (uiNode.required && key != null &&
                        (uiNode.type == UiNodeType.SECRET || uiNode.visibleWhen != null)
                    ) {
                        val value = store.get(key)
                        // Null or blank values fail, so a stored value made of spaces counts as
                        // missing; the loop keeps going, but the result stays false.
                        if (value != null && !value.isBlank()) {
                            continue
                        }
                        complete = false
                    }
                }
                // An incomplete form only calls m with one fixed text; no hosts are authorized and
                // the passed function is not run.
                if (!complete) {
                    `InputPlan$$ExternalSyntheticOutline0`.m(UiTexts, context, "请填写必填配置", context, 0)
                } else {
                    // When the form is complete, configured hosts are authorized for str before
                    // the second fixed text is passed to m.
                    PluginEntries.`PluginConfigFormScreen$autoAuthorizeConfiguredHosts`(store, str, context)
                    `InputPlan$$ExternalSyntheticOutline0`.m(UiTexts, context, "配置已保存", context, 0)
                    // The passed function runs after saving only when the flag is false.
                    if (!z) {
                        function0.invoke()
                    }
                }
            }
            else -> {
                val context = `f$1` as Context
                val function0 = `f$2` as Function0<*>
                val scheme = `f$3` as KeyboardColorScheme
                val model = `f$5` as ThemeSettingsViewModel
                val state = `f$4` as MutableState<*>
                // The callback given here captures the scheme, the flag, the context, the view
                // model and the state.
                GuideText.changeAppearance(
                    context,
                    function0,
                    `SheetDefaultsKt$$ExternalSyntheticLambda2`(scheme, z, context, model, state)
                )
            }
        }
    }
}
