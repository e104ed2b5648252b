/*
 * Produces the body of a Compose DisposableEffect. On entry it builds one
 * CandidateBarPreferenceListener around the context and state, registers it with the preferences,
 * and returns a dispose result built from the same preferences and the same listener instance.
 * Each classId pairs one listener variant with one dispose variant, and the seven branches differ
 * only in those two indexes. The scope argument is never read.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.melrorio.xime.ui.theme.XimeThemeOnDispose

// Registers a preference listener for the given state and unregisters it on dispose;
// classId selects the listener and dispose variants.
internal class CandidateBarLambda104(
    private val preferences: SharedPreferences,
    private val context: Context,
    private val state: MutableState<*>,
    private val classId: Int
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * Each call creates and registers a new listener. Compose runs the returned result's dispose
     * before re-running the effect or leaving composition, and that is where this listener is
     * removed.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        when (this.classId) {
            0 -> {
                // The listener and dispose indexes do not follow matching order across branches
                // (for example, classId 4 pairs listener 1 with dispose 22), so any new branch
                // must set both together.
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 0)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 19)
            }
            1 -> {
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 3)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 21)
            }
            2 -> {
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 4)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 20)
            }
            3 -> {
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 6)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 25)
            }
            4 -> {
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 1)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 22)
            }
            5 -> {
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 5)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 23)
            }
            else -> {
                val listener: CandidateBarPreferenceListener = CandidateBarPreferenceListener(this.context, this.state, 2)
                this.preferences.registerOnSharedPreferenceChangeListener(listener)
                return XimeThemeOnDispose(this.preferences, listener, 24)
            }
        }
    }
}
