/*
 * Returns a DisposableEffect body that listens to the settings preferences and pushes swipe-hint
 * changes into the two given states until disposal.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

import com.melrorio.xime.settings.SettingsPreferences

fun SwipeHintsAction(
    context: Context,
    upState: MutableState<Boolean>,
    downState: MutableState<Boolean>,
): (DisposableEffectScope) -> DisposableEffectResult =
    fun(scope: DisposableEffectScope): DisposableEffectResult {
        val prefs = SettingsPreferences.getPrefsPublic(context)
        val listener = SwipeHintsPreferenceListener(context, upState, downState)
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Unregisters the same listener instance that was registered, and each run of the effect
        // registers a fresh one.
        return scope.onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }
