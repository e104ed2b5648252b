package com.melrorio.xime.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.CheckCircle
import androidx.compose.material.icons.twotone.FileOpen
import androidx.compose.material.icons.twotone.Update
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.settings.CellDictionaryManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.viewmodel.CellDictionaryViewModel

/**
 * Cell dictionaries: which installed dictionaries are on (a change takes effect once applied),
 * importing a dictionary file, checking for word updates and removing a dictionary. [embedded]
 * leaves out the import and update actions when the page sits inside another.
 */
@Composable
fun CellDictionarySettingsContent(onBack: () -> Unit, embedded: Boolean = false) {
    val context = LocalContext.current
    val vm: CellDictionaryViewModel = viewModel()
    val state by vm.uiState.collectAsState()
    val autoUpdate = remember(state.autoUpdate) { mutableStateOf(state.autoUpdate) }
    val import = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let(vm::import) }
    KeyboardSettingsScaffold("细胞词库", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("cell-dictionaries-page")) {
            state.message?.let { SettingsNote(it) }
            SettingsSection("已安装") {
                state.dictionaries.installed.forEach { dict ->
                    SettingsToggleItem(
                        null, dict.name, "${dict.entryCount} 个词", dict.id in state.dictionaries.selected,
                        { on ->
                            vm.saveChoice({ it.copy(selected = if (on) it.selected + dict.id else it.selected - dict.id) }) {
                                CellDictionaryManager.store(context).select(dict.id, on)
                            }
                        },
                        onClick = { vm.remove(dict.id) }.takeIf { !dict.id.startsWith("builtin_") },
                        showSeparator = true,
                    )
                }
                if (state.dictionaries.pending) {
                    SettingsItem(Icons.TwoTone.CheckCircle, "应用更改", "重新部署后生效", vm::apply)
                }
            }
            if (!embedded) {
                SettingsSection("更多") {
                    SettingsItem(Icons.TwoTone.FileOpen, "导入词库文件", "scel、txt 或 Rime 词典", {
                        import.launch(arrayOf("*/*"))
                    })
                    SettingsRowDivider()
                    SettingsItem(Icons.TwoTone.Update, "检查词库更新", "", vm::checkWordUpdates)
                    SettingsRowDivider()
                    SettingsToggleItem(null, "自动更新词表", "", autoUpdate.value, {
                        autoUpdate.value = it
                        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("cell_word_auto_update", it).apply()
                    })
                }
            }
        }
    }
}
