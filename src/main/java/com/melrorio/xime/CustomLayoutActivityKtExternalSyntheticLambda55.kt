/*
 * Renders a settings body from twelve shared states: a section built from f$0, a section built
 * from f$1 to f$11, a fixed note, and a second note holding f$10's text when that text is not
 * blank. Each call either emits all of this or, when shouldExecute declines, skips to the group
 * end.
 */
package com.melrorio.xime

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.ocr.OcrCameraPanelKtExternalSyntheticLambda11
import com.melrorio.xime.ui.settings.PluginEntries

class CustomLayoutActivityKtExternalSyntheticLambda55(
    @JvmField val `f$0`: MutableState<*>,
    @JvmField val `f$1`: MutableState<*>,
    @JvmField val `f$2`: MutableState<*>,
    @JvmField val `f$3`: MutableState<*>,
    @JvmField val `f$4`: MutableState<*>,
    @JvmField val `f$5`: MutableState<*>,
    @JvmField val `f$6`: MutableState<*>,
    @JvmField val `f$7`: MutableState<*>,
    @JvmField val `f$8`: MutableState<*>,
    @JvmField val `f$9`: MutableState<*>,
    @JvmField val `f$10`: MutableState<*>,
    @JvmField val `f$11`: MutableState<*>
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(receiver: Any?, composerArg: Any?, flagsArg: Any?): Any? {
        val flags = flagsArg as Int
        // Skipped when nothing changed and no recomposition is forced.
        val changedArgs = (flags and 0x11) != 16
        val forceBit = flags and 1
        val composer = composerArg as GapComposer
        if (composer.shouldExecute(forceBit, changedArgs)) {
            PluginEntries.SettingsSection("按键符号", null,
                Thread_jvmKt.rememberComposableLambda(-823734020,
                    OcrCameraPanelKtExternalSyntheticLambda11(`f$0`, 2), composer), composer, 390, 2)
            // f$10 goes to the second section and is also read below, so that section and the
            // trailing note share one state.
            val state = `f$10`
            PluginEntries.SettingsSection("我的布局", null,
                Thread_jvmKt.rememberComposableLambda(2115965363,
                    CustomLayoutActivityKtExternalSyntheticLambda74(`f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, `f$7`,
                        `f$8`, `f$9`, state, `f$11`, 0), composer), composer, 390, 2)
            PluginEntries.SettingsNote("按键布局：调整字母排列，保留词库和功能键；中文启用的字母布局，英文和日文罗马字也能选。",
                null, null, composer, 6, 6)
            // The value is cast to String, so f$10 must hold a non-null String; text made only of
            // whitespace counts as blank and shows no note.
            if (!(state.value as String).isBlank()) {
                composer.startReplaceGroup(687193196)
                PluginEntries.SettingsNote(state.value as String, null, null, composer, 0, 6)
            } else {
                composer.startReplaceGroup(-171827221)
            }
            // This closes whichever replace group was opened above; each branch uses its own key
            // so the composer can tell the two shapes apart.
            composer.end(false)
        } else {
            composer.skipToGroupEnd()
        }
        return Unit
    }
}
