package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.viewmodel.SmartPredictionSettingsViewModel
import com.melrorio.xime.viewmodel.SmartPredictionUiState

/**
 * The feature-switch section: a row with a title column and, on the right, either a spinner or
 * the enable switch. While loading, the spinner takes the switch's place, so the switch cannot be
 * toggled during a load.
 */
@Composable
fun SmartPredictionSwitchSection(model: SmartPredictionSettingsViewModel, uiState: State<SmartPredictionUiState>) {
    PluginEntries.SettingsSection("功能开关") {
        Row(
            Modifier.settingsSearchAnchor("启用智能联想", 0.dp, 0.dp).fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 fills the width the trailing control leaves, so long text wraps.
            Column(Modifier.weight(1f)) {
                Text("启用智能联想", fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodyLarge)
                Text(
                    "上屏后接着给出下一个词；英文直接输入时补全单词",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (uiState.value.isLoading) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
            } else {
                // Kind 1 selects the enable-switch handling in SmartPredictionSettingsScreenLambda0.
                val onCheckedChange = remember(model) { SmartPredictionSettingsScreenLambda0(model, 1) }
                Switch(
                    checked = uiState.value.isEnabled,
                    onCheckedChange = { onCheckedChange(it) },
                    modifier = Modifier.testTag("smart-prediction-switch"),
                )
            }
        }
    }
}
