/*
 * Re-reads settings into Compose state when shared preferences change. classId chooses which
 * settings are read and which keys trigger a refresh. state always receives the refreshed value,
 * while first and second carry the activity, context, language, preferences or keys that each
 * branch casts them to. The sharedPreferences argument is never read; values come from the stored
 * objects.
 */
package com.melrorio.xime

import androidx.activity.ComponentActivity
import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.QuickToggleStates

// One preference listener shared by several screens; classId selects which body runs.
class MainActivityExternalSyntheticLambda9(
    val classId: Int,
    val state: MutableState<*>,
    val first: Any?,
    val second: Any?,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    @Suppress("UNCHECKED_CAST")
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        val valueState = state as MutableState<Any?>
        when (classId) {
            // Besides updating the theme in state, this branch also pushes the dark-mode setting
            // into the int state.
            0 -> {
                val activity = first as MainActivity
                val darkModeState = second as MutableIntState
                // Only a null key or one of the theme keys refreshes the state.
                if (key != null && key != "dark_mode" && key != "keyboard_theme") {
                    return
                }
                val darkMode = SettingsPreferences.getDarkMode(activity)
                darkModeState.intValue = darkMode
                valueState.value = SettingsPreferences.getKeyboardTheme(activity)
            }
            // Unlike branch 0, this branch has no key filter, so any change, even to an unrelated
            // key, re-reads both dark mode and theme.
            1 -> {
                val activity = first as ComponentActivity // the custom layout editor
                val darkModeState = second as MutableIntState
                val darkMode = SettingsPreferences.getDarkMode(activity)
                darkModeState.intValue = darkMode
                valueState.value = SettingsPreferences.getKeyboardTheme(activity)
            }
            2 -> {
                val language = first as InputLanguage
                val preferences = second as SharedPreferences
                // Only the two per-language menu keys trigger a reload. For example, a language
                // with id "en" reacts to "layout_menu_order_en" and "layout_menu_hidden_en". A
                // null key also reloads.
                if (key == null || key == "layout_menu_order_" + language.id ||
                    key == "layout_menu_hidden_" + language.id
                ) {
                    valueState.value = ImportManager.read(preferences, language)
                }
            }
            3 -> {
                // Only keys in this set, or a null key, rebuild the quick toggles.
                val keys = first as Set<String>
                val context = second as Context
                if (key == null || keys.contains(key)) {
                    // The haptic toggle counts as on for any mode other than "disabled".
                    valueState.value = QuickToggleStates(
                        SettingsPreferences.isSoundEnabled(context),
                        SettingsPreferences.getHapticMode(context) != "disabled",
                        SettingsPreferences.isIncognito(context),
                    )
                }
            }
            else -> {
                val themeOverride = first as String?
                val context = second as Context
                // A null key does not refresh here. A non-null themeOverride blocks the refresh
                // entirely, so the override stays in effect.
                if (key == "keyboard_theme" && themeOverride == null) {
                    valueState.value = SettingsPreferences.getKeyboardTheme(context)
                }
            }
        }
    }
}
