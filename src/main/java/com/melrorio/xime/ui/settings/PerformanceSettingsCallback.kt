/*
 * Handles three callbacks of the performance settings screen in one Function1 and picks the branch
 * by classId. Branch 0 stores a new clipboard limit, branch 1 attaches a shared-preferences
 * listener for a DisposableEffect, and any other classId stores a new emoji cloud limit. Each
 * limit branch copies the current settingsState value with one field replaced and writes it
 * through PerformanceProfile. It then sets performance_profile_auto to false and calls
 * refreshPerformanceSettingsContent with the shared state objects. The listener branch passes
 * those same state objects to a PreferenceChangeListener and returns a PrefsDisposable that holds
 * the prefs and the listener.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.PerformanceProfile
import com.melrorio.xime.settings.PerformanceSettings
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.PreferenceChangeListener
import com.melrorio.xime.ui.theme.PrefsDisposable

/**
 * Callbacks for the performance settings screen, selected by [classId].
 */
internal class PerformanceSettingsCallback(
    private val settingsState: MutableState<PerformanceSettings>,
    private val context: Context,
    private val refreshState: MutableState<Int>,
    private val sliderState: MutableIntState,
    private val classId: Int
) : Function1<Any?, Any?> {

    /**
     * This constructor fixes classId to 1, so it always builds the DisposableEffect variant. Note
     * that its parameter order differs from the primary constructor.
     */
    constructor(
        context: Context, sliderState: MutableIntState,
        settingsState: MutableState<PerformanceSettings>, refreshState: MutableState<Int>
    ) : this(settingsState, context, refreshState, sliderState, 1)

    /**
     * p0 must be an Int for the limit branches and a DisposableEffectScope for branch 1; otherwise
     * the cast throws ClassCastException.
     */
    override fun invoke(p0: Any?): Any? {
        when (classId) {
            0 -> {
                // Clipboard limit changed
                p0 as Int
                // Settings are read at call time, so the emoji cloud limit keeps whatever value is
                // current.
                val current = settingsState.value
                PerformanceProfile.write(
                    context,
                    current.copy(
                        clipboardLimit = p0,
                        emojiCloudLimit = current.emojiCloudLimit
                    )
                )
                // The auto flag is cleared only after the profile write, and the refresh runs
                // after both steps.
                SettingsPreferences.getPrefsPublic(context).edit()
                    .putBoolean("performance_profile_auto", false).apply()
                refreshPerformanceSettingsContent(
                    context, sliderState, settingsState, refreshState
                )
                return Unit
            }
            1 -> {
                // DisposableEffect callback
                (p0 as DisposableEffectScope).let {
                    val prefs = SettingsPreferences.getPrefsPublic(context)
                    val listener = PreferenceChangeListener(
                        context = context,
                        settingsState = settingsState,
                        sliderState = sliderState,
                        refreshState = refreshState,
                        classId = 3
                    )
                    // Registration happens when the effect starts. The returned PrefsDisposable
                    // gets these exact prefs and listener instances.
                    prefs.registerOnSharedPreferenceChangeListener(listener)
                    return PrefsDisposable(
                        prefs = prefs,
                        listener = listener,
                        classId = 19
                    )
                }
            }
            else -> {
                // onEmojiCloudLimitChanged callback
                p0 as Int
                val current = settingsState.value
                // This mirrors branch 0, but here the emoji cloud limit is replaced and the
                // clipboard limit is kept.
                PerformanceProfile.write(
                    context,
                    current.copy(
                        clipboardLimit = current.clipboardLimit,
                        emojiCloudLimit = p0
                    )
                )
                SettingsPreferences.getPrefsPublic(context).edit()
                    .putBoolean("performance_profile_auto", false).apply()
                refreshPerformanceSettingsContent(
                    context, sliderState, settingsState, refreshState
                )
                return Unit
            }
        }
    }
}
