/*
 * Applies one chosen preset to the shared settings states, hides the custom fields and closes the
 * menu, then saves the whole configuration in a single call.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.speech.OnlineSpeechApi

/**
 * Click handler for one preset menu item, holding the preset and every state it writes.
 */
class SpeechToTextSettingsPresetAction(
    private val preset: OnlineSpeechApi.Preset,
    private val urlState: MutableState<String>,
    private val apiKeyState: MutableState<String>,
    private val appIdState: MutableState<String>,
    private val modelState: MutableState<String>,
    private val secretState: MutableState<String>,
    private val accessTokenState: MutableState<String>,
    private val customPreset: MutableState<Boolean>,
    private val showUrlField: MutableState<Boolean>,
    private val menuExpanded: MutableState<Boolean>,
    private val context: Context,
    private val statusState: MutableState<String>,
    private val apiReady: MutableState<Boolean>,
    private val selectedEngine: MutableState<String>,
    private val preferOnline: MutableState<Boolean>
) : Function0<Unit> {

    /**
     * API key and App ID survive only when the preset's URL equals the current one, while secret
     * and access token are cleared either way. Example: reselecting the preset already in use
     * keeps the API key and App ID but still empties both of the others.
     */
    override fun invoke() {
        // Credentials only belong to the old endpoint, so drop them when it changes
        if (urlState.value != preset.url) {
            apiKeyState.value = ""
            appIdState.value = ""
        }
        urlState.value = preset.url
        modelState.value = preset.model
        secretState.value = ""
        accessTokenState.value = ""
        customPreset.value = false
        showUrlField.value = false
        menuExpanded.value = false
        // Saving comes last, so the save sees every field already updated.
        PluginEntries.`OnlineSpeechApiSection$save`(
            OnlineSpeechApi, context, urlState, apiKeyState, modelState, appIdState, secretState,
            accessTokenState, statusState, apiReady, selectedEngine, preferOnline
        )
    }

}
