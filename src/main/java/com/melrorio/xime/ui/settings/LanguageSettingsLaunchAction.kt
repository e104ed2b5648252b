/*
 * Turns a Boolean toggle into background work: each invoke call wraps the flag, the language and
 * the screen's shared state holders in a new T9KeyboardSwipeOverlayAction and launches it as a
 * coroutine in the given scope.
 */
package com.melrorio.xime.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.ui.keyboard.T9KeyboardSwipeOverlayAction
import com.melrorio.xime.viewmodel.SchemaSettingsViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt

class LanguageSettingsLaunchAction(
    val scope: CoroutineScope,
    val context: Context,
    val profilesModel: SchemaSettingsViewModel,
    val language: InputLanguage,
    val saving: MutableState<Boolean>,
    val languages: MutableState<LinkedHashSet<String>>,
    val orderedLanguages: MutableState<ArrayList<InputLanguage>>,
    val remembered: MutableState<LinkedHashMap<String, String>>,
    val expandedLanguage: MutableState<InputLanguage?>,
    val message: MutableState<String?>,
) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        // The toggle is applied in a coroutine launched in the screen's scope.
        val action = T9KeyboardSwipeOverlayAction(context, profilesModel, enabled, language, saving, languages,
            orderedLanguages, remembered, expandedLanguage, message, null)
        // The mask 3 makes launch fall back to its default context and start mode, so the null and
        // 0 before it are not used; the returned job is not kept.
        JobKt.`launch$default`(scope, null, 0, action, 3)
    }
}
