/*
 * Fills the preset dropdown with one item per entry of OnlineSpeechApi.presets, in list order, and
 * then a final custom item. Clicking a preset item runs a SpeechToTextSettingsPresetAction built
 * with that preset and all the shared states, which overwrites the form and saves it. The custom
 * item only switches the form into custom mode. Both kinds of item close the menu by setting
 * menuExpanded to false.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.AndroidMenu_androidKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Thread_jvmKt
import com.melrorio.xime.speech.OnlineSpeechApi
import com.melrorio.xime.ui.i18n.UiTextKt

/**
 * Menu content that takes ColumnScope, the Composer and change flags. It only forwards the state
 * references it holds to the items' actions.
 */
class SpeechToTextSettingsPresetMenu(
    private val context: Context,
    private val selectedEngine: MutableState<String>,
    private val preferOnline: MutableState<Boolean>,
    private val urlState: MutableState<String>,
    private val apiKeyState: MutableState<String>,
    private val appIdState: MutableState<String>,
    private val modelState: MutableState<String>,
    private val secretState: MutableState<String>,
    private val accessTokenState: MutableState<String>,
    private val customPreset: MutableState<Boolean>,
    private val showUrlField: MutableState<Boolean>,
    private val menuExpanded: MutableState<Boolean>,
    private val statusState: MutableState<String>,
    private val apiReady: MutableState<Boolean>
) : Function3<ColumnScope, Composer, Int, Unit> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(columnScope: ColumnScope, composer: Composer, changed: Int) {
        val composer1 = composer as GapComposer
        if (composer1.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            // The loop's slots sit in this keyed group and are matched by position, so
            // changedInstance(preset) rebuilds an action when a different preset lands at that
            // index.
            composer1.startReplaceGroup(-1286098598)
            val empty = Composer.Empty
            for (preset in OnlineSpeechApi.presets) {
                // The label lambda captures this iteration's preset and shows its name.
                val text = Thread_jvmKt.rememberComposableLambda(
                    331543435,
                    { textComposer: Composer, textChanged: Int ->
                        val itemComposer = textComposer as GapComposer
                        if (itemComposer.shouldExecute(textChanged and 1, (textChanged and 3) != 2)) {
                            UiTextKt.Text__4IGK_g(preset.name, null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, itemComposer, 0, 0, 65534)
                        } else {
                            itemComposer.skipToGroupEnd()
                        }
                    },
                    composer1
                )
                // The action is rebuilt on first use or when the preset, context, selectedEngine
                // or preferOnline differ from the last composition. The other states are not
                // keyed.
                val presetChanged = composer1.changedInstance(preset) or composer1.changedInstance(context) or
                    composer1.changed(selectedEngine) or composer1.changed(preferOnline)
                var onSelect = composer1.rememberedValue()
                if (presetChanged || onSelect === empty) {
                    onSelect = SpeechToTextSettingsPresetAction(
                        preset, urlState, apiKeyState, appIdState, modelState, secretState, accessTokenState,
                        customPreset, showUrlField, menuExpanded, context, statusState, apiReady, selectedEngine,
                        preferOnline
                    )
                    composer1.updateRememberedValue(onSelect)
                }
                AndroidMenu_androidKt.DropdownMenuItem(text, onSelect as () -> Unit, null, false, null, null, composer1, 6, 508)
            }
            // Closes the loop group, so the custom item's slots come after it.
            composer1.end(false)
            val customText = Thread_jvmKt.rememberComposableLambda(
                191166409,
                { textComposer: Composer, textChanged: Int ->
                    val itemComposer = textComposer as GapComposer
                    if (itemComposer.shouldExecute(textChanged and 1, (textChanged and 3) != 2)) {
                        UiTextKt.Text__4IGK_g("自定义配置", null, 0L, 0L, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, itemComposer, 6, 0, 65534)
                    } else {
                        itemComposer.skipToGroupEnd()
                    }
                },
                composer1
            )
            var onCustom = composer1.rememberedValue()
            // Built once, because it captures only state objects and needs no key check.
            if (onCustom === empty) {
                // Custom mode reveals the URL and model fields but keeps the current URL, key and
                // model, and saves nothing. Example: choosing it after a preset leaves that
                // preset's URL in the field and relabels the preset button "自定义配置".
                onCustom = {
                    customPreset.value = true
                    showUrlField.value = true
                    menuExpanded.value = false
                }
                composer1.updateRememberedValue(onCustom)
            }
            AndroidMenu_androidKt.DropdownMenuItem(customText, onCustom as () -> Unit, null, false, null, null, composer1, 54, 508)
        } else {
            composer1.skipToGroupEnd()
        }
    }

}
