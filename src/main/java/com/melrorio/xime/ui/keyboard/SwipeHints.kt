/*
 * Holds the two swipe-hint settings in Compose state, kept current by a preference listener while
 * composed.
 */
package com.melrorio.xime.ui.keyboard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.melrorio.xime.settings.SettingsPreferences

/** Whether key corners show the swipe-up ([up]) and swipe-down ([down]) hints. */
data class SwipeHintsEnabled(val up: Boolean, val down: Boolean)

/** The two hint settings, followed while they change. */
@Composable
fun rememberSwipeHintsEnabled(): SwipeHintsEnabled {
    val context = LocalContext.current
    /**
     * Keyed on the context, so a new context rereads the setting.
     */
    val up = remember(context) { mutableStateOf(SettingsPreferences.isSwipeUpHintsEnabled(context)) }
    val down = remember(context) { mutableStateOf(SettingsPreferences.isSwipeDownHintsEnabled(context)) }
    DisposableEffect(context) {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = SwipeHintsPreferenceListener(context, up, down)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Unregistering on dispose or on a context change stops writes into discarded state.
        onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
    /**
     * Reading both values here recomposes the caller when either one changes.
     */
    return SwipeHintsEnabled(up.value, down.value)
}
