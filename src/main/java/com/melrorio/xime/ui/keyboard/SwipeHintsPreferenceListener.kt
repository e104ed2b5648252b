/*
 * Reacts to preference changes by rereading the swipe-up or swipe-down hint setting into the
 * matching Compose state.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.SettingsPreferences

class SwipeHintsPreferenceListener(
    private val context: Context,
    private val upState: MutableState<Boolean>,
    private val downState: MutableState<Boolean>,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(
        preferences: SharedPreferences?,
        key: String?,
    ) {
        // Other keys, null included, are ignored; values are reread through SettingsPreferences,
        // not taken from the passed preferences.
        when (key) {
            "swipe_up_hints" -> upState.value = SettingsPreferences.isSwipeUpHintsEnabled(context)
            "swipe_down_hints" -> downState.value = SettingsPreferences.isSwipeDownHintsEnabled(context)
        }
    }
}
