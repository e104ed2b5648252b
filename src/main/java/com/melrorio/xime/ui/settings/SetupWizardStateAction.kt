/*
 * Applies one setup or settings change selected by kind. The shared MutableState serves either as
 * input, holding the current toggle, slider or preferences value, or as output updated to match
 * what gets stored. Most kinds write the kime_settings SharedPreferences or go through
 * SettingsPreferences, KeyboardInputPreferences.save or SplitKeyboardGeometry, and a few open
 * input method settings or the picker. The state holds a different type for each kind, so each
 * branch casts it, and a state of the wrong type throws ClassCastException.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.view.inputmethod.InputMethodManager

import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.LanguageSwitchMode
import com.melrorio.xime.settings.LanguageSwitchOptions
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.KeyboardInputPreferences
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.keyboard.save
import com.melrorio.xime.update.ReleaseNotes

import kotlin.math.round

internal class SetupWizardStateAction(
    private val context: android.content.Context,
    private val state: MutableState<Any?>,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                state.value = true
                openImeSettings(context)
            }
            1 -> {
                // Stores the inverse of the current Boolean without changing the state, so the
                // state must still hold the value from before the toggle.
                SettingsPreferences.setFloatingGeometryLocked(context, !(state.value as Boolean))
            }
            2 -> {
                context.getSharedPreferences("dict_contribute", Context.MODE_PRIVATE).edit()
                    .remove("excluded").apply()
                // Cleared right after the asynchronous apply, so the UI shows an empty exclusion
                // set at once.
                state.value = emptySet<Any>()
            }
            // Eleven kinds share one action: storing the whole KeyboardInputPreferences held in
            // the state.
            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 -> {
                (state.value as KeyboardInputPreferences).save(context)
            }
            14 -> {
                // Replaces the state with the stored geometry, dropping any unsaved values it
                // held.
                state.value = SplitKeyboardGeometry.read(context)
            }
            15 -> {
                // Keeps language and partner but forces CYCLE mode; storing and updating the state
                // are left to the GuideText helper.
                val options = state.value as LanguageSwitchOptions
                GuideText.`LanguageKeySwitchSettings$save`(
                    context,
                    state,
                    LanguageSwitchOptions(LanguageSwitchMode.CYCLE, options.language, options.partner)
                )
            }
            16 -> {
                // Starts from the stored geometry, not the state, so only selectionHandlePadding
                // changes; a slider value of 12.5 replaces that field and keeps the rest.
                SplitKeyboardGeometry.read(context)
                    .copy(selectionHandlePadding = (state.value as Number).toFloat())
                    .save(context)
            }
            17 -> {
                state.value = "input_box"
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putString("input_text_location", "input_box").apply()
            }
            18 -> {
                state.value = "candidate_bar"
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putString("input_text_location", "candidate_bar").apply()
            }
            19 -> {
                // SettingsPreferences normalizes the value before it is stored; the state keeps
                // the raw slider value.
                val opacity = (state.value as Number).toFloat()
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putFloat(
                        "preedit_bubble_opacity",
                        SettingsPreferences.normalizePreeditBubbleOpacity(opacity)
                    )
                    .apply()
            }
            20 -> {
                // 恢复默认候选字号
                state.value = 19f
                // The state takes the Float 19f while storage takes the Int 19.
                SettingsPreferences.setCandidateTextSize(context, 19)
            }
            21 -> {
                // round sends halves to the even neighbour, so 18.6 is stored as 19 and 18.5 as
                // 18.
                SettingsPreferences.setCandidateTextSize(
                    context,
                    round((state.value as Number).toFloat()).toInt()
                )
            }
            22 -> {
                // Truncates rather than rounds, so 4.9 gives a page size of 4.
                val candidatePageSize = (state.value as Number).toFloat().toInt()
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("page_size", candidatePageSize)
                    .apply()
            }
            // Same save as kinds 3 to 13.
            23, 24 -> {
                (state.value as KeyboardInputPreferences).save(context)
            }
            25 -> {
                state.value = false
                ReleaseNotes.markSeen(context)
            }
            26 -> {
                state.value = true
                // The as? cast yields null if the service is not an InputMethodManager, and then
                // the settings screen opens instead.
                val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                if (manager != null) {
                    manager.showInputMethodPicker()
                } else {
                    openImeSettings(context)
                }
            }
            27 -> {
                state.value = true
                openImeSettings(context)
            }
            else -> {
                // Any kind not listed above turns association_single_mode off and sets the state
                // to false.
                state.value = false
                context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
                    .putBoolean("association_single_mode", false).apply()
            }
        }
    }
}
