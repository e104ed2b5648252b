/*
 * Draws the input section of the main settings screen in two stages chosen by switching_field.
 * With 0 it builds a section with a localized title and a keyword string, and that section's
 * content builds this class again with field 1 to draw the rows. The rows are four items
 * (languages, layouts, gestures and hardware) separated by inset dividers. Only the hardware row
 * reads the shared state, to show a connection status.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Keyboard
import androidx.compose.material.icons.twotone.KeyboardAlt
import androidx.compose.material.icons.twotone.Language
import androidx.compose.material.icons.twotone.Swipe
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
 * The callbacks and state are handed unchanged to the nested instance, so both stages share the
 * same handlers.
 */
class SettingsMainScreenKtExternalSyntheticLambda13(
    val onLanguagesClick: () -> Unit,
    val onLayoutsClick: () -> Unit,
    val onGesturesClick: (Any?) -> Unit,
    val onHardwareClick: () -> Unit,
    val state: MutableState<MainEntryStatus>,
    val switching_field: Int
) {
    @Composable
    operator fun invoke() {
        // Any value other than 0, negatives included, falls through to the rows.
        when (switching_field) {
            // Input section wrapper
            0 -> PluginEntries.SettingsSection(stringResource(R.string.section_input), "\u8f93\u5165") {
                // Passing 1 makes the nested call draw the rows inside the section; passing 0 here
                // would nest section within section without end.
                SettingsMainScreenKtExternalSyntheticLambda13(onLanguagesClick, onLayoutsClick, onGesturesClick, onHardwareClick, state, 1)()
            }
            // Items of the input section
            else -> {
                PluginEntries.SettingsItem(Icons.TwoTone.Language,
                    stringResource(R.string.item_languages_title),
                    stringResource(R.string.item_languages_summary), onLanguagesClick, true,
                    keywords = "\u8bed\u8a00\u4e0e\u65b9\u6848")
                // The divider is indented 56 on the start edge only, so the line starts to the
                // side of the icon column rather than at the card edge.
                InsetDivider()
                PluginEntries.SettingsItem(Icons.TwoTone.Keyboard,
                    stringResource(R.string.item_layouts_title),
                    stringResource(R.string.item_layouts_summary), onLayoutsClick, true,
                    keywords = "\u952e\u76d8\u5e03\u5c40")
                InsetDivider()
                // onGesturesClick takes the page to open, so it is wrapped for the row.
                val onGesturesItemClick = remember(onGesturesClick) { { onGesturesClick("layout_display?page=gestures") } }
                PluginEntries.SettingsItem(Icons.TwoTone.Swipe,
                    stringResource(R.string.item_gestures_title),
                    stringResource(R.string.item_gestures_summary), onGesturesItemClick, true,
                    keywords = "\u6309\u952e\u4e0e\u624b\u52bf")
                InsetDivider()
                // Reading state.value here makes this composable recompose when keyboardConnected
                // changes. For example, true picks status_connected with tone OK, and false picks
                // status_not_connected with NEUTRAL.
                val connected = state.value.keyboardConnected
                // This row passes false where the other rows pass true, and adds status text, tone
                // and keywords as positional arguments.
                PluginEntries.SettingsItem(Icons.TwoTone.KeyboardAlt,
                    stringResource(R.string.item_hardware_title),
                    stringResource(R.string.item_hardware_summary), onHardwareClick, false,
                    stringResource(if (connected) R.string.status_connected else R.string.status_not_connected),
                    if (connected) SettingsStatusTone.OK else SettingsStatusTone.NEUTRAL,
                    "\u7269\u7406\u952e\u76d8")
            }
        }
    }

    @Composable
    private fun InsetDivider() {
        // The line is 0.5 dp thick, in outlineVariant at half its alpha.
        HorizontalDivider(
            modifier = Modifier.padding(start = 56.dp),
            thickness = 0.5.dp,
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
        )
    }
}
