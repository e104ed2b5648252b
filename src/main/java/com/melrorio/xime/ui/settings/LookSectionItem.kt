/*
 * Builds the content of one lazy list item: a settings section holding three entries (theme,
 * candidates, key effects) separated by thin dividers. The returned lambda runs inside the list's
 * item scope, so every string resource and state read happens at composition time. Theme and
 * key-effect clicks go straight to the caller's callbacks, while the candidates click sends a
 * route through onNavigate.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Palette
import androidx.compose.material.icons.twotone.TableChart
import androidx.compose.material.icons.twotone.Vibration
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.melrorio.xime.R

/**
 * Lazy list item with the "look" section of the main settings screen:
 * theme, candidates and key effect entries, separated by inset dividers.
 * The icons are the icon library's two-tone ones.
 */
fun lookSectionItem(
    onThemeClick: () -> Unit,
    onNavigate: (Any?) -> Unit,
    onKeyEffectClick: () -> Unit,
    status: MutableState<MainEntryStatus>,
): @Composable LazyItemScope.() -> Unit = {
    PluginEntries.SettingsSection(stringResource(R.string.section_look), "外观") {
        val paletteIcon = Icons.TwoTone.Palette
        val themeTitle = stringResource(R.string.item_theme_title)
        val themeSummary = stringResource(R.string.item_theme_summary)
        // Reading status.value here subscribes this item to the state, so a new theme name
        // recomposes the section and the theme entry receives the updated name.
        val themeName = status.value.themeName
        PluginEntries.SettingsItem(paletteIcon, themeTitle, themeSummary, onThemeClick, true, themeName,
            keywords = "\u4e3b\u9898\u4e0e\u5916\u89c2")
        // The start inset, thickness and faded outline color are repeated for the second divider,
        // so a style change must be made in both places.
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        val tableChartIcon = Icons.TwoTone.TableChart
        val candidatesTitle = stringResource(R.string.item_candidates_title)
        val candidatesSummary = stringResource(R.string.item_candidates_summary)
        // Keyed on onNavigate, so the click lambda stays the same instance across recompositions
        // and is rebuilt only when the caller passes a different callback.
        val onCandidatesClick = remember(onNavigate) { { onNavigate("layout_display?page=candidates") } }
        PluginEntries.SettingsItem(tableChartIcon, candidatesTitle, candidatesSummary, onCandidatesClick, true,
            keywords = "候选词")
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
        // Unlike the theme entry, this entry passes no extra value after the true flag.
        val vibrationIcon = Icons.TwoTone.Vibration
        PluginEntries.SettingsItem(vibrationIcon,
            stringResource(R.string.item_key_effect_title),
            stringResource(R.string.item_key_effect_summary), onKeyEffectClick, true,
            keywords = "按键效果")
    }
}
