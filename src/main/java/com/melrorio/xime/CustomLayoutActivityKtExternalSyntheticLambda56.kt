/*
 * Serves as several composable bodies in one class, chosen by the stored classId, each working on
 * the two MutableState fields. Every branch of invoke casts the flags and composer the same way,
 * then either emits content or calls skipToGroupEnd when shouldExecute declines. Event callbacks
 * are kept in composer slots through rememberedValue and rebuilt only when the inputs they check
 * change, so recompositions reuse them. Ids 0 through 4 have their own branches; every other id,
 * including 5, takes the preset label branch.
 */
package com.melrorio.xime

import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.`BasicTextKt$$ExternalSyntheticLambda1`
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.material3.CardKt
import androidx.compose.runtime.`Composer$Companion`
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import androidx.compose.ui.`Modifier$Companion`
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.speech.`OnlineSpeechApi$Preset`
import com.melrorio.xime.ui.caption.CaptionScreenKt
import com.melrorio.xime.ui.caption.CaptionScreenKtExternalSyntheticLambda15
import com.melrorio.xime.ui.i18n.UiTextKt
import com.melrorio.xime.ui.settings.KeyboardSettingsScaffoldKt
import com.melrorio.xime.ui.settings.QwertySymbolEditorKtExternalSyntheticLambda48
import com.melrorio.xime.ui.settings.SetupGuideScreenKtExternalSyntheticLambda8

class CustomLayoutActivityKtExternalSyntheticLambda56 : Function3<Any?, Any?, Any?, Any?> {
    /**
     * Picks the branch of invoke; it is fixed at construction and never changes.
     */
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: MutableState<*>
    @JvmField val `f$1`: MutableState<*>

    /**
     * Stores the branch id and both states, after first touching the class that the chosen branch
     * reads.
     */
    constructor(state: MutableState<*>, state1: MutableState<*>, classId: Int) {
        `$r8$classId` = classId
        // Reads a static so the referenced class gets initialized.
        when (classId) {
            // Id 5 lands in the else branch of invoke, which reads OnlineSpeechApi.presets.
            5 -> {
                val api = OnlineSpeechApi.INSTANCE
            }
            else -> {
                val directions = LetterSwipeBindings.directions
            }
        }
        `f$0` = state
        `f$1` = state1
    }

    override fun invoke(receiver: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val classId = `$r8$classId`
        // rememberedValue returns this sentinel when nothing has been stored in the slot yet; each
        // branch compares against it to build its callback on first composition.
        val empty = `Composer$Companion`.Empty
        val unit = Unit
        val secondState = `f$1`
        val firstState = `f$0`
        when (classId) {
            0 -> {
                val flags = flagsArg as Int
                val changedArgs = (flags and 0x11) != 16
                val forceBit = flags and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(forceBit, changedArgs)) {
                    val value = firstState.value as String
                    val modifier = OffsetKt.padding_3ABfNKs(SizeKt.fillMaxWidth(`Modifier$Companion`.`$$INSTANCE`,
                        1.0f), 16.0f)
                    // The field can be edited only while the flag that the helper reads from
                    // secondState is false.
                    val enabled = !CustomLayoutActivityKt.`CustomLayoutManager$lambda$25`(secondState)
                    val changed = composer.changed(firstState)
                    var onValueChange = composer.rememberedValue()
                    // The callback is rebuilt on first composition or when firstState is a
                    // different object than last time, so typed text always goes to the current
                    // state.
                    if (changed || onValueChange === empty) {
                        onValueChange = `BasicTextKt$$ExternalSyntheticLambda1`(firstState, 14)
                        composer.updateRememberedValue(onValueChange)
                    }
                    CardKt.OutlinedTextField(value, onValueChange as Function1<*, *>, modifier, enabled, false, null,
                        CustomLayoutActivityKt.`_lambda$_356554891`, null, null, null, false, null, null, null,
                        true, 0, 0, null, null, composer, 1573248, 12582912, 8257456)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            1 -> {
                val flags = flagsArg as Int
                val changedArgs = (flags and 0x11) != 16
                val forceBit = flags and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(forceBit, changedArgs)) {
                    // Neither action checks changed(), so each is built once on first composition
                    // and then reused from its slot; each rememberedValue call reads the next slot
                    // in turn.
                    var firstAction = composer.rememberedValue()
                    if (firstAction === empty) {
                        // Variant 27 is bound to firstState; variant 28 below is bound to
                        // secondState.
                        firstAction = MainActivityExternalSyntheticLambda10(firstState, 27)
                        composer.updateRememberedValue(firstAction)
                    }
                    val function = firstAction as Function0<*>
                    var secondAction = composer.rememberedValue()
                    if (secondAction === empty) {
                        secondAction = MainActivityExternalSyntheticLambda10(secondState, 28)
                        composer.updateRememberedValue(secondAction)
                    }
                    CaptionScreenKt.BottomButtons(function, secondAction as Function0<*>, composer, 54)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            2 -> {
                val flags = flagsArg as Int
                val changedArgs = (flags and 0x11) != 16
                val forceBit = flags and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(forceBit, changedArgs)) {
                    // The label is chosen by priority: the helper's flag first, then secondState,
                    // then the fallback text. For example, a false flag with secondState true
                    // shows the middle text.
                    UiTextKt.Text__4IGK_g(if (KeyboardSettingsScaffoldKt.`KeyboardSettingsScaffold$lambda$2`(firstState))
                        "显示键盘"
                    else if (secondState.value as Boolean) "选择 CyIME"
                    else "启用 CyIME", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, composer, 0, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            3 -> {
                val directions = LetterSwipeBindings.directions
                val flags = flagsArg as Int
                val changedArgs = (flags and 0x11) != 16
                val forceBit = flags and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(forceBit, changedArgs)) {
                    // One menu item is emitted per entry of t9Digits, which is cast to ArrayList;
                    // an empty list emits no items.
                    for (digit in LetterSwipeBindings.t9Digits as ArrayList<String>) {
                        val content = Thread_jvmKt.rememberComposableLambda(-48587430,
                            CaptionScreenKtExternalSyntheticLambda15(digit, 13), composer)
                        // Only the digit is checked for change; both states are captured when the
                        // callback is first built and are not compared on later passes.
                        val changed = composer.changed(digit)
                        var onClick = composer.rememberedValue()
                        if (changed || onClick === empty) {
                            onClick = QwertySymbolEditorKtExternalSyntheticLambda48(digit, firstState, secondState, 1)
                            composer.updateRememberedValue(onClick)
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(content, onClick as Function0<*>, null, false, null, null,
                            composer, 6, 508)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            4 -> {
                val flags = flagsArg as Int
                val changedArgs = (flags and 0x11) != 16
                val forceBit = 1 and flags
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(forceBit, changedArgs)) {
                    // Each direction entry gives one item: its value is shown as the content, and
                    // its key goes to the click callback as variant 0.
                    for (entry in LetterSwipeBindings.directions.entries) {
                        val key = entry.key as String
                        val value = entry.value as String
                        val content = Thread_jvmKt.rememberComposableLambda(-1663325709,
                            SetupGuideScreenKtExternalSyntheticLambda8(value, 5), composer)
                        // A plain or is used instead of || so both changed calls run on every
                        // pass; each records its own slot, and skipping one would shift the slots
                        // read after it.
                        val changed = composer.changed(firstState) or composer.changed(key)
                        var onClick = composer.rememberedValue()
                        if (changed || onClick === empty) {
                            onClick = QwertySymbolEditorKtExternalSyntheticLambda48(key, firstState, secondState, 0)
                            composer.updateRememberedValue(onClick)
                        }
                        AndroidMenu_androidKt.DropdownMenuItem(content, onClick as Function0<*>, null, false, null, null,
                            composer, 6, 508)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
            else -> {
                val api = OnlineSpeechApi.INSTANCE
                val flags = flagsArg as Int
                val changedArgs = (flags and 0x11) != 16
                val forceBit = flags and 1
                val composer = composerArg as GapComposer
                if (composer.shouldExecute(forceBit, changedArgs)) {
                    // When firstState is true, the label stays at the custom text and the presets
                    // are not scanned.
                    val isCustom = firstState.value as Boolean
                    var label = "自定义接口"
                    if (!isCustom) {
                        // Finds the preset whose url matches the current one.
                        val iterator = OnlineSpeechApi.presets.iterator()
                        var found: Any?
                        do {
                            if (!iterator.hasNext()) {
                                found = null
                                break
                            }
                            found = iterator.next()
                        } while ((found as `OnlineSpeechApi$Preset`).url != secondState.value as String)
                        val preset = found as `OnlineSpeechApi$Preset`?
                        if (preset != null) {
                            label = preset.name
                        }
                    }
                    // The same text call as in branch 2, here showing either the matched preset's
                    // name or the custom text.
                    UiTextKt.Text__4IGK_g(label, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        null, composer, 0, 0, 131070)
                } else {
                    composer.skipToGroupEnd()
                }
                return unit
            }
        }
    }

    /**
     * Sets the same three fields as the other constructor but touches no class first; marker is
     * not read.
     */
    constructor(classId: Int, state: MutableState<*>, state1: MutableState<*>, marker: Boolean) {
        `$r8$classId` = classId
        `f$0` = state
        `f$1` = state1
    }
}
