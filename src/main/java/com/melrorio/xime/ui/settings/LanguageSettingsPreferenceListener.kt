/*
 * Keeps the language settings screen in step with SharedPreferences: when one of three watched
 * keys changes, it reloads the enabled languages, the language order and the remembered modes into
 * the given MutableState holders and asks the view model to refresh.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputModes
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel

class LanguageSettingsPreferenceListener(
    val context: Context,
    val profilesModel: SchemaSettingsViewModel,
    val enabledState: MutableState<LinkedHashSet<String>>,
    val orderedLanguagesState: MutableState<ArrayList<InputLanguage>>,
    val rememberedState: MutableState<LinkedHashMap<String, String>>,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Any other key, and a null key, is ignored, so unrelated preference writes leave the
        // state untouched.
        if (key != null && (key == "rime_deployment_revision" || key == "language_schemas_ready_at" || key == "enabled_input_languages")) {
            enabledState.value = LanguagePreferences.enabled(context)
            orderedLanguagesState.value = InputModes.languageOrder(context)
            profilesModel.refresh()
            rememberedState.value = InputModes.rememberedModes(context, emptyList())
        }
    }
}
