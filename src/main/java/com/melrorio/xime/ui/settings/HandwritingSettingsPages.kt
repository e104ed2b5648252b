package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Draw
import androidx.compose.material.icons.twotone.School
import androidx.compose.material.icons.twotone.VolunteerActivism
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.keyboard.FormulaDelimiter

/**
 * Handwriting: recognising while writing, the pause before a character is taken, wubi hints and
 * how formulas are wrapped, in the public settings the keyboard reads them from
 * (SplitKeyboardGeometry.read); links to contributing samples and training.
 */
@Composable
fun GuideText.HandwritingSettingsContent(onToContribute: () -> Unit, onToTraining: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val prefs = remember { SettingsPreferences.getPrefsPublic(context) }
    val live = remember { mutableStateOf(prefs.getBoolean("handwriting_recognize_while_writing", false)) }
    val wubi = remember { mutableStateOf(prefs.getBoolean("handwriting_wubi_hints", false)) }
    val pause = remember { mutableStateOf(prefs.getFloat("handwriting_pause_seconds", 0.5f)) }
    val delimiter = remember {
        mutableStateOf(FormulaDelimiter.entries.find { it.name == prefs.getString("handwriting_formula_delimiter", null) } ?: FormulaDelimiter.DOLLAR)
    }
    KeyboardSettingsScaffold("手写设置", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("handwriting-settings-page")) {
            SettingsSection("识别") {
                SettingsToggleItem(Icons.TwoTone.Draw, "边写边认", "每写一笔就更新候选", live.value, {
                    live.value = it
                    prefs.edit().putBoolean("handwriting_recognize_while_writing", it).apply()
                })
                SettingsRowDivider()
                SettingsToggleItem(null, "五笔编码提示", "候选旁显示五笔编码", wubi.value, {
                    wubi.value = it
                    prefs.edit().putBoolean("handwriting_wubi_hints", it).apply()
                })
                Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text("停笔上屏等待", style = MaterialTheme.typography.bodyLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf(0.3f, 0.5f, 0.8f, 1.2f).forEach { seconds ->
                            FilterChip(pause.value == seconds, {
                                pause.value = seconds
                                prefs.edit().putFloat("handwriting_pause_seconds", seconds).apply()
                            }, { Text("$seconds 秒") })
                        }
                    }
                    Text("公式包裹", style = MaterialTheme.typography.bodyLarge)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FormulaDelimiter.entries.forEach { d ->
                            FilterChip(delimiter.value == d, {
                                delimiter.value = d
                                prefs.edit().putString("handwriting_formula_delimiter", d.name).apply()
                            }, { Text(d.label) })
                        }
                    }
                }
            }
            SettingsSection("改进手写识别") {
                SettingsItem(Icons.TwoTone.VolunteerActivism, "贡献手写样本", "书写提示的字，帮助改进识别", onToContribute)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.School, "个人训练", "按自己的笔迹训练识别", onToTraining)
            }
        }
    }
}
