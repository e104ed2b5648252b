package com.melrorio.xime.ui.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.settings.PerformanceCosts
import com.melrorio.xime.ui.i18n.Text

/**
 * The measured cost of [item]'s switch on this phone, under the switch's texts ("开启后每键 +0.4 ms"),
 * led by [text]. Shows nothing while no measurement of this model covers the item.
 */
@Composable
fun PerformanceCostNote(item: PerformanceCosts.Item, modifier: Modifier = Modifier, text: String = "开启后") {
    val context = LocalContext.current
    val source = remember { PerformanceCosts.source(context) } ?: return
    val cost = PerformanceCosts.describe(source.device.items[item.id], source.device, source.here) ?: return
    Text(
        text + cost,
        modifier = modifier.testTag("perf-cost-note:${item.id}"),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
