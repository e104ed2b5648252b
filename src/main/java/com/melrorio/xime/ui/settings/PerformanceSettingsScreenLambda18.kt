package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.PerformanceSettings
import com.melrorio.xime.settings.SettingsPreferences

/** Stores the first manual level; a manual change switches the automatic profile off. */
internal fun applyPrimaryLevel(
    context: Context,
    settings: MutableState<PerformanceSettings>,
    level: Int,
    refresh: () -> Unit
) {
    // copy keeps every other field of the current settings and replaces only the primary level.
    PerformanceProfile.write(context, settings.value.copy(primaryLevel = level))
    // apply() updates the in-memory preferences at once and writes to disk later, so refresh()
    // already reads the automatic profile as off.
    SettingsPreferences.getPrefsPublic(context).edit().putBoolean("performance_profile_auto", false).apply()
    refresh()
}

/** Stores the second manual level; a manual change switches the automatic profile off. */
internal fun applySecondaryLevel(
    context: Context,
    settings: MutableState<PerformanceSettings>,
    level: Int,
    refresh: () -> Unit
) {
    PerformanceProfile.write(context, settings.value.copy(secondaryLevel = level))
    SettingsPreferences.getPrefsPublic(context).edit().putBoolean("performance_profile_auto", false).apply()
    refresh()
}

/** Re-reads the settings whenever the shared preferences change, for as long as the effect lives. */
internal fun DisposableEffectScope.observePerformancePreferences(
    context: Context,
    refresh: () -> Unit
): DisposableEffectResult {
    val prefs = SettingsPreferences.getPrefsPublic(context)
    // The changed key is ignored, so a change to any preference triggers refresh().
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> refresh() }
    prefs.registerOnSharedPreferenceChangeListener(listener)
    // SharedPreferences holds listeners weakly, so the local keeps this one alive until dispose.
    // Removing the same instance stops refreshes once the effect leaves.
    return onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
}
