/*
 * Builds the body of a provider dropdown as a composable lambda over ColumnScope, with one item
 * per OnlineSpeechApi preset followed by a closing item. Picking a preset rewrites the caller's
 * form states, closes all three dropdowns, then hands the state holders to
 * PluginEntries.saveOnlineSpeechApiSection.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.melrorio.xime.speech.OnlineSpeechApi

internal fun presetMenuContent(
    ctx: Context,
    selectedPresetState: MutableState<SelectedPreset>,
    timerState: MutableState<Long>,
    urlState: MutableState<String>,
    apiKeyState: MutableState<String>,
    secretState: MutableState<String>,
    modelState: MutableState<String>,
    appIdState: MutableState<String>,
    regionState: MutableState<String>,
    showProvDropdownState: MutableState<Boolean>,
    showModelDropdownState: MutableState<Boolean>,
    showTestDropdownState: MutableState<Boolean>,
    testResultState: MutableState<TestResult?>,
    testingState: MutableState<Boolean>
): @Composable() (ColumnScope.() -> Unit) {
  return {
    // Every field is written before the save call, so the holders it receives already carry the
    // chosen preset.
    OnlineSpeechApi.presets.forEach { preset ->
      DropdownMenuItem(
        text = { preset.presetLabel() },
        onClick = {
          // Switching to another endpoint invalidates the stored credentials
          if (urlState.value != preset.url) {
            // Keys are kept only when the URL is unchanged: re-picking the current preset keeps
            // them, picking one with another URL blanks both.
            apiKeyState.value = ""
            secretState.value = ""
          }
          urlState.value = preset.url
          modelState.value = preset.model
          appIdState.value = ""
          regionState.value = ""
          showProvDropdownState.value = false
          showModelDropdownState.value = false
          showTestDropdownState.value = false
          PluginEntries.saveOnlineSpeechApiSection(
            OnlineSpeechApi,
            ctx,
            urlState,
            apiKeyState,
            modelState,
            secretState,
            appIdState,
            regionState,
            testResultState,
            testingState,
            selectedPresetState,
            timerState,
          )
        },
      )
    }
    // This last item closes the three dropdowns without changing or saving any field.
    DropdownMenuItem(
      text = menuLabel,
      onClick = {
        showProvDropdownState.value = false
        showModelDropdownState.value = false
        showTestDropdownState.value = false
      },
    )
  }
}
