package com.melrorio.xime.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Apps
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.settings.FrostedGlassPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.theme.KeyboardColorScheme
import com.melrorio.xime.viewmodel.ThemeSettingsViewModel

/**
 * The theme page (route theme): light, dark or following the system, and the keyboard colour
 * schemes offered; a scheme opens its preview sheet, which applies it, and the custom-image scheme
 * opens the image editor.
 */
@Composable
fun PluginEntries.ThemeSettingsContent(onBack: () -> Unit, onCreateCustomTheme: () -> Unit) {
    val model: ThemeSettingsViewModel = viewModel()
    val ui by model.uiState.collectAsState()
    // Themes a configuration loaded after the view model was made show up too.
    LaunchedEffect(Unit) { model.refreshThemes() }
    // The launcher icon page opens over this page.
    var iconPage by remember { mutableStateOf(false) }
    // A scheme tapped shows in the preview sheet first; the sheet's button applies it.
    var preview by remember { mutableStateOf<KeyboardColorScheme?>(null) }
    val context = LocalContext.current
    if (iconPage) {
        BackHandler { iconPage = false }
        GuideText.IconSettingsContent(onBack = { iconPage = false }, onChanged = {})
        return
    }
    Box(Modifier.fillMaxSize()) {
        KeyboardSettingsScaffold("主题", onBack) { padding ->
            Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("theme-page")) {
                SettingsSection("深色模式") {
                    Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf(2 to "跟随系统", 0 to "浅色", 1 to "深色").forEach { (mode, label) ->
                            FilterChip(
                                selected = ui.darkMode == mode,
                                onClick = { model.setDarkMode(mode) },
                                label = { Text(label) },
                                modifier = Modifier.testTag("dark-mode:$mode"),
                            )
                        }
                    }
                }
                SettingsSection("键盘配色") {
                    ui.colorThemes.forEach { scheme ->
                        ThemeSchemeRow(scheme, scheme.id == ui.colorTheme) {
                            if (scheme.id == "custom_image") onCreateCustomTheme() else preview = scheme
                        }
                    }
                }
                SettingsSection("桌面图标") {
                    SettingsItem(Icons.TwoTone.Apps, "桌面图标", "跟随主题或视觉样式，或自选样式和底板", { iconPage = true })
                }
            }
        }
        preview?.let { scheme ->
            ThemePreviewSheet(scheme, FrostedGlassPreferences.isDark(context), { preview = null }) {
                model.setColorTheme(scheme.id)
                preview = null
            }
        }
    }
}

/** One colour scheme: its key, special-key and accent colours as swatches, then its name. */
@Composable
private fun ThemeSchemeRow(scheme: KeyboardColorScheme, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).testTag("theme:${scheme.id}")
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            Modifier.clip(RoundedCornerShape(8.dp)).background(scheme.keyboardBgLight)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp)).padding(6.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            listOf(scheme.keyBgLight, scheme.specialKeyLight, scheme.accentLight).forEach {
                Box(Modifier.width(18.dp).height(24.dp).clip(RoundedCornerShape(4.dp)).background(it))
            }
        }
        Text(scheme.name, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        PluginEntries.CheckBadge(selected)
    }
}
