package com.melrorio.xime.service

import android.content.Context
import android.content.res.Configuration
import android.view.WindowInsets
import androidx.compose.ui.graphics.toArgb
import com.melrorio.xime.clipboard.sync.ClipboardSyncBridge
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.InputScheme
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.theme.KeyboardThemes

// What the running keyboard re-reads when a setting changes (PreferenceChangeDispatcher's service branch).

/** Reads the theme, dark mode and keyboard opacity the settings hold into the keyboard's state. */
fun XimeInputMethodService.loadDarkModePreference() {
    uiState.value = uiState.value.copy(
        darkMode = SettingsPreferences.getDarkMode(this),
        themeId = SettingsPreferences.getKeyboardTheme(this),
        keyboardOpacity = SettingsPreferences.getPrefsPublic(this).getFloat("keyboard_opacity", 1f),
    )
}

/** Whether the keyboard is dark now: dark mode 0 is light, 1 dark, any other follows the system. */
fun XimeInputMethodService.isDarkTheme(): Boolean = when (uiState.value.darkMode) {
    0 -> false
    1 -> true
    else -> (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}

/** The keyboard window's navigation bar takes the theme's keyboard background. */
fun XimeInputMethodService.applyWindowBackground() {
    val theme = KeyboardThemes.getThemeById(uiState.value.themeId)
    window?.window?.navigationBarColor = (if (isDarkTheme()) theme.keyboardBgDark else theme.keyboardBgLight).toArgb()
}

/** The space under the keys, as the size page stored it for this orientation. */
fun XimeInputMethodService.refreshKeyboardBottomPadding() {
    val key = "keyboard_bottom_padding_dp" + if (isLandscape()) "_landscape" else ""
    uiState.value = uiState.value.copy(
        keyboardBottomPaddingDp = getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getInt(key, 0),
    )
}

/** Hands the window's insets on to the input view again, so it lays its bottom out anew. */
fun XimeInputMethodService.updateKeyboardBottomInsets(insets: WindowInsets?) {
    if (insets != null) keyboardContainer?.dispatchApplyWindowInsets(insets)
}

/** Redraws the keyboard's glass after a change of its edges or fill. */
fun XimeInputMethodService.updateKeyboardGlass() {
    keyboardContainer?.invalidate()
}

/** Stops syncing the clipboard with the paired device. */
fun XimeInputMethodService.stopClipboardSync() {
    clipboardSyncBridge?.stop()
    clipboardSyncBridge = null
}

/** Syncs the clipboard through the chosen plugin while the setting is on; stops it otherwise. */
fun XimeInputMethodService.updateClipboardSync() {
    if (!SettingsPreferences.isClipboardSyncEnabled(this)) {
        stopClipboardSync()
        return
    }
    val pluginId = SettingsPreferences.getClipboardSyncPluginId(this)
    if (clipboardSyncBridge?.pluginId == pluginId) return
    stopClipboardSync()
    clipboardSyncBridge = ClipboardSyncBridge(this, pluginId).also { it.start() }
}

/** The settings that are Rime switches (ImeSessionControllerKt.SETTING_SWITCHES), applied to the engine. */
fun XimeInputMethodService.applyRimeOptions() {
    val prefs = SettingsPreferences.getPrefsPublic(this)
    val traditional = prefs.getBoolean("traditional_output", false)
    rimeEngine.setOption("traditionalization", traditional)
    // A double pinyin schema (Debian's) reads a traditional dictionary that its simplification switch simplifies.
    if (InputProfiles.builtin(rimeEngine.getCurrentSchema()).scheme == InputScheme.DOUBLE_PINYIN) {
        rimeEngine.setOption("simplification", !traditional)
    }
    rimeEngine.setOption("emoji", prefs.getBoolean("candidate_emoji", false))
    sessionController.refreshSchemaSwitches()
}
