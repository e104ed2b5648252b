/*
 * Keeps five Compose MutableState flags in step with candidate-bar settings. Each branch rereads
 * one value when its own key changes, and a null key rereads all five. Values come from three
 * sources: SettingsPreferences helpers, direct reads of the kime_settings file, and the prefs
 * instance given to the constructor.
 */
package com.melrorio.xime.ui.keyboard

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.melrorio.xime.settings.SettingsPreferences

/** 响应候选栏视觉相关的 SharedPreferences 键。 */
internal class CandidateBarPrefsListener(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val cancelButtonState: MutableState<Boolean>,
    private val associationCancelState: MutableState<Boolean>,
    private val swipeExpandState: MutableState<Boolean>,
    private val closeOnRightState: MutableState<Boolean>,
    private val rightHidesState: MutableState<Boolean>,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        // A null key matches every branch below, so all states are refreshed together.
        if (key == null || key == "show_candidate_cancel_button") {
            cancelButtonState.value = SettingsPreferences.shouldShowCandidateCancelButton(context)
        }
        if (key == null || key == "association_cancel_cross") {
            // This value is read from the kime_settings file, not from the preferences argument or
            // prefs; a missing entry yields false.
            associationCancelState.value = context
                .getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .getBoolean("association_cancel_cross", false)
        }
        if (key == null || key == "candidate_swipe_expand") {
            swipeExpandState.value = SettingsPreferences.isCandidateSwipeExpand(context)
        }
        if (key == null || key == "candidate_close_on_right") {
            closeOnRightState.value = context
                .getSharedPreferences("kime_settings", Context.MODE_PRIVATE)
                .getBoolean("candidate_close_on_right", false)
        }
        if (key == null || key == "candidate_right_hides") {
            // This one reads the constructor's prefs rather than the changed preferences argument,
            // and defaults to false.
            rightHidesState.value = prefs.getBoolean("candidate_right_hides", false)
        }
    }
}
