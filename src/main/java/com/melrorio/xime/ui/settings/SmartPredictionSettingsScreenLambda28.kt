/*
 * Renders the learning-data panel as one padded column. It is a pure function of its parameters:
 * it keeps no state of its own. Counts, busy flag and status all come from the caller, and button
 * clicks are forwarded unchanged to the two callbacks.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text

/**
 * Learning-data panel: counts, an export button, an import button and an optional status line.
 * Both buttons are disabled while [isBusy], so neither can be pressed during a running operation.
 */
@Composable
fun PluginEntries.LearningDataControls(
    localEntryCount: Int,
    observationCount: Long,
    profileCandidateCount: Int,
    isBusy: Boolean,
    statusMessage: String,
    onExportLearning: () -> Unit,
    onImportReplaceRequest: () -> Unit,
) {
    // Padding is 16dp on every side, with an 8dp gap between each pair of children.
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The two numbers are interpolated into a fixed label. With 12 and 340 it reads "本机学习：12
        // 种组合 · 累计 340 次". observationCount is a Long, so large totals do not overflow an Int.
        Text("本机学习：$localEntryCount 种组合 · 累计 $observationCount 次")
        Text("个人语料方案：$profileCandidateCount 条联想", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(
            "打字时自动学习，可导入导出。",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The test tag lets UI tests find this button. The same busy check gates both buttons.
        Button(onClick = onExportLearning, modifier = Modifier.fillMaxWidth().testTag("learning-export"), enabled = !isBusy) {
            Text("导出文件")
        }
        // Pressing import only calls onImportReplaceRequest. What happens after that is decided by
        // the caller.
        OutlinedButton(onClick = onImportReplaceRequest, modifier = Modifier.fillMaxWidth().testTag("learning-import"), enabled = !isBusy) {
            Text("导入文件")
        }
        // A blank status adds no text.
        if (statusMessage.isNotBlank()) {
            // The status line carries its own test tag so tests can read the message.
            Text(statusMessage, style = MaterialTheme.typography.bodySmall, modifier = Modifier.testTag("learning-status"))
        }
    }
}
