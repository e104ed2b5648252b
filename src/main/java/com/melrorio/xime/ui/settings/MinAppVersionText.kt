/*
 * Shows the minimum app version an item needs as a fixed prefix plus item.minAppVersion; one
 * variant uses small label typography, the other passes no style.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import com.melrorio.xime.settings.MarketSchemeItem
import com.melrorio.xime.ui.i18n.Text

@Composable
private fun RowScope.MinAppVersionText(
    item: MarketSchemeItem,
) {
    Text(
        text = "需 App ≥ ${item.minAppVersion}",
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
private fun RowScope.MinAppVersionTextPlain(
    item: MarketSchemeItem,
) {
    Text(
        text = "需 App ≥ ${item.minAppVersion}",
    )
}
