/*
 * Shows a market section label by delegating to PluginSectionLabel.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.runtime.Composable

@Composable
fun MarketSectionLabel(text: String) {
    PluginSectionLabel(text = text)
}
