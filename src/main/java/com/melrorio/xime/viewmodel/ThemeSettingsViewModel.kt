/*
 * Holds the theme settings screen state (dark mode, the selected keyboard color theme and the list
 * of offered themes), read from SettingsPreferences and the KeyboardThemes cache when the
 * ViewModel is built. Each setter writes the preference first and then publishes the change
 * through uiState. Switching the color theme also reloads IconAppearance and tries to update the
 * launcher alias, the pinned shortcut and the home-screen icons, and failures there do not stop
 * the switch.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.lifecycle.AndroidViewModel
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.caption.CaptionLauncherIcon
import com.melrorio.xime.ui.theme.IconAppearance
import com.melrorio.xime.ui.theme.KeyboardThemes
import com.melrorio.xime.ui.theme.LauncherIcons
import com.melrorio.xime.viewmodel.ThemeSettingsViewModelKt.OFFERED_THEMES
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 主题设置 UI 状态 ViewModel。
 *
 * 管理：
 * - 深色模式
 * - 键盘配色方案切换
 */
class ThemeSettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val context: Context = application.applicationContext

    /**
     * The initial state is read synchronously, and only schemes whose id is in OFFERED_THEMES are
     * listed.
     */
    private val _uiState = MutableStateFlow(
        ThemeUiState(
            darkMode = SettingsPreferences.getDarkMode(context),
            colorTheme = SettingsPreferences.getKeyboardTheme(context),
            colorThemes = KeyboardThemes.getThemesCache().filter { it.id in OFFERED_THEMES }
        )
    )
    val uiState: StateFlow<ThemeUiState> = _uiState.asStateFlow()

    /**
     * Re-reads the theme cache with the same OFFERED_THEMES filter and keeps darkMode and
     * colorTheme unchanged, so call it after the cache changes.
     */
    fun refreshThemes() {
        _uiState.update {
            it.copy(colorThemes = KeyboardThemes.getThemesCache().filter { scheme -> scheme.id in OFFERED_THEMES })
        }
    }

    /**
     * The mode is persisted before it is published, so the state follows the saved value.
     */
    fun setDarkMode(mode: Int) {
        SettingsPreferences.setDarkMode(context, mode)
        _uiState.update { it.copy(darkMode = mode) }
    }

    fun setColorTheme(theme: String) {
        SettingsPreferences.setKeyboardTheme(context, theme)
        // Reload the icon appearance so it picks up the new theme.
        IconAppearance.reload(context)
        // Alias and shortcut work is wrapped so that any Throwable from it is swallowed and the
        // theme switch continues.
        try {
            if (CaptionLauncherIcon.aliasEnabled(context)) {
                // The alias is written only when its current setting is not ENABLED, which avoids
                // a redundant package-manager change.
                val alias = CaptionLauncherIcon.aliasFor(context, theme)
                if (
                    context.packageManager.getComponentEnabledSetting(alias) !=
                    android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                ) {
                    // Enable the launcher alias that belongs to the newly picked theme.
                    CaptionLauncherIcon.setAlias(context, theme, true)
                }
            }
            // Refresh the pinned shortcut so it shows the new theme.
            if (CaptionLauncherIcon.pinned(context) != null) {
                ShortcutManagerCompat.updateShortcuts(
                    context,
                    listOf(CaptionLauncherIcon.shortcut(context, theme))
                )
            }
        } catch (_: Throwable) {
            // optional surface — never let it fail the theme switch
        }
        // 跟随主题模式下，切配色也要换掉已铺的主屏快捷方式。
        if (IconAppearance.followTheme) {
            // runCatching drops any failure here, so the state update below always runs.
            runCatching {
                LauncherIcons.apply(
                    context, IconAppearance.effective, currentTheme = theme
                )
            }
        }
        // The state is published last, after the preference, icons and shortcuts have been
        // handled.
        _uiState.update { it.copy(colorTheme = theme) }
    }
}
