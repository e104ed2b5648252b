/*
 * Renders one line of a plugin's detail list, with `kind` picking what to show from `info`. Kind 0
 * shows the description, 1 a version meta row, 2 a retired-plugin note in the error colour, and
 * any other kind a single note combining description and version.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.ui.i18n.Text

class MarketHubPluginLines(
    val info: PluginInfo,
    val kind: Int,
) {

    val content: @Composable LazyItemScope.() -> Unit = {
        when (kind) {
            // 插件简介
            0 -> Text(
                info.description,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // 版本号
            1 -> GuideText.DetailMetaRow("版本", info.versionName)
            // 废弃提示
            2 -> Text(
                GuideText.retiredPluginNote(info.id),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
            // 简介与版本合并为一条说明
            else -> {
                // Blank parts are dropped. For example, a blank description with version "1.2"
                // gives only "版本 1.2".
                val notes = buildList {
                    if (info.description.isNotBlank()) add(info.description)
                    if (info.versionName.isNotBlank()) add("版本 ${info.versionName}")
                }
                // When both parts are blank, nothing is drawn for this line.
                if (notes.isNotEmpty()) {
                    PluginEntries.SettingsNote(notes.joinToString("\n"))
                }
            }
        }
    }
}
