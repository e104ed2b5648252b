/*
 * Keeps the chosen visual style as Compose state, so composables reading current recompose when
 * select changes it, and also saves its id to preferences.
 */
package com.melrorio.xime.ui.theme

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.melrorio.xime.settings.SettingsPreferences

/**
 * 进程范围的当前视觉风格。
 */
object VisualStyles {
    var current: VisualStyle by mutableStateOf(VisualStyle.ORIGINAL)

    /** Draws with [style] from now on and stores it. */
    fun select(context: Context, style: VisualStyle) {
        current = style
        // apply() writes asynchronously, after the in-memory state has already changed.
        SettingsPreferences.getPrefsPublic(context).edit().putString("cyime_visual_style", style.id).apply()
    }
}
