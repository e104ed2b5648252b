package com.melrorio.xime.ui.keyboard

import android.content.Context
import com.melrorio.xime.service.HapticMode
import com.melrorio.xime.settings.SettingsPreferences

/** The toolbar's key sound and vibration switches; the running keyboard follows the setting they write. */
object KeyboardFeedback {
    /** Key sound on or off, the other way from what [toggles] shows now. */
    @JvmStatic
    fun toggleSound(context: Context, toggles: QuickToggleStates) = SettingsPreferences.setSoundEnabled(context, !toggles.sound)

    /** Key vibration off, or (when off) back to following the system's touch feedback. */
    @JvmStatic
    fun toggleVibration(context: Context) {
        val off = SettingsPreferences.getHapticMode(context) == HapticMode.Disabled.value
        SettingsPreferences.getPrefsPublic(context).edit()
            .putString("haptic_mode", if (off) HapticMode.FollowingSystem.value else HapticMode.Disabled.value).apply()
    }
}
