/*
 * Builds the dictionary settings page and the custom phrase list it embeds. The export item opens
 * a document picker. The chosen URI drives a coroutine that has the engine write its user
 * dictionary to a cache snapshot, copies that into the picked document, deletes the snapshot and
 * reports by toast. The phrase list is a view of CustomPhraseViewModel's state: rows and dialog
 * fields read CustomPhraseUiState, and every edit, delete, unpin and dialog toggle goes back
 * through the view model.
 */
package com.melrorio.xime.ui.settings

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Download
import androidx.compose.material.icons.twotone.LibraryBooks
import androidx.compose.material.icons.twotone.VolunteerActivism
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.rime.RimeEngine
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.viewmodel.CustomPhraseUiState
import com.melrorio.xime.viewmodel.CustomPhraseViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Dictionaries: the cell dictionaries, contributing words, and exporting the words the engine has
 * learned (its user dictionary snapshot) to a file the user picks.
 */
@Composable
fun GuideText.DictionarySettingsContent(onContribute: () -> Unit, onCellDictionaries: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            // The export and copy run on the IO dispatcher. The toast below runs after withContext
            // returns, back in the scope's own context.
            val result = withContext(Dispatchers.IO) {
                val snapshot = File(context.cacheDir, "user_dict_export.txt")
                try {
                    runCatching {
                        // The && short-circuits: when the engine returns false, nothing is copied
                        // and the result is a success holding false. The fold turns that into the
                        // "nothing learned yet" message.
                        RimeEngine.getInstance().exportUserDict(snapshot.path) && run {
                            // A null output stream throws at !!. runCatching turns that, like any
                            // exception from the export or copy, into a failure whose message the
                            // toast shows.
                            context.contentResolver.openOutputStream(uri)!!.use { out -> snapshot.inputStream().use { it.copyTo(out) } }
                            true
                        }
                    }
                } finally {
                    // The snapshot is deleted whether the export succeeded, returned false or
                    // threw.
                    snapshot.delete()
                }
            }
            val message = result.fold(
                { ok -> if (ok) "已导出用户词库" else "导出失败：还没有学习到的词" },
                { "导出失败：${it.message ?: "未知错误"}" },
            )
            Toast.makeText(context, UiTexts.text(context, message), Toast.LENGTH_LONG).show()
        }
    }
    // The view model comes from the nearest ViewModelStoreOwner, so it outlives recompositions.
    // collectAsState recomposes the page on each new state.
    val phrases: CustomPhraseViewModel = viewModel()
    val phraseState by phrases.uiState.collectAsState()
    KeyboardSettingsScaffold("词典", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("dictionary-page")) {
            SettingsSection("词库") {
                SettingsItem(Icons.TwoTone.LibraryBooks, "细胞词库", "下载、导入与管理扩展词库", onCellDictionaries)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.VolunteerActivism, "贡献词条", "提交常用而词库缺少的词", onContribute)
            }
            SettingsSection("自定义短语") { GuideText.CustomPhraseTabContent(phrases, phraseState) }
            SettingsSection("用户词库") {
                SettingsItem(Icons.TwoTone.Download, "导出用户词库", "输入中学习到的词，保存为文本文件", {
                    export.launch("xime-user-dict.txt")
                })
            }
        }
    }
}

/**
 * The custom phrases: each phrase (tap to edit, delete beside it), the words pinned to a place,
 * and the add button; the add/edit dialog shows while the state asks for it.
 */
@Composable
internal fun GuideText.CustomPhraseTabContent(viewModel: CustomPhraseViewModel, state: CustomPhraseUiState) {
    Column(Modifier.testTag("custom-phrases")) {
        // The empty line waits for loading to finish, so it does not show while entries are still
        // being read.
        if (state.entries.isEmpty() && !state.isLoading) DictionaryEmptyLine("还没有自定义短语")
        state.filteredEntries.forEachIndexed { i, entry ->
            if (i > 0) SettingsRowDivider()
            // Rows come from filteredEntries, but delete and edit get the position in the full
            // entries list. indexOf finds that position and returns the first equal entry.
            val index = state.entries.indexOf(entry)
            // 换行（U+2028）显示成 ↵
            val shownWord = entry.word.replace('\u2028', '\u21b5')
            // A tap fills the dialog with the phrase, then opens it for editing.
            val openEdit = `DictionarySettingsScreenKt$CustomPhraseTabContent$1$1$4$1$1$1`(index, entry, viewModel)
            SettingsListRow(shownWord, entry.code, Modifier.clickable { openEdit.invoke() }) {
                IconButton(onClick = { viewModel.deleteEntry(index) }) { Icon(Icons.Outlined.Delete, "删除 $shownWord") }
            }
        }
        // Each pin row has a divider above it, including the first, which separates the pins from
        // the phrases above.
        state.pins.forEach { pin ->
            SettingsRowDivider()
            // Place 0 reads as 排第一, and any other place as 第 n 位; for example, place 3 gives 第 3
            // 位.
            SettingsListRow(
                pin.word.replace('\u2028', '\u21b5'),
                "编码 " + pin.code + " · " + if (pin.place == 0) "排第一" else "第 ${pin.place} 位",
            ) {
                TextButton(onClick = { viewModel.unpin(pin) }) { Text("取消固定") }
            }
        }
        TextButton(onClick = { viewModel.showAddDialog() }, modifier = Modifier.testTag("custom-phrase-add")) { Text("+ 添加短语") }
    }
    // One dialog serves both cases. If both flags were set it would act as the add dialog, since
    // adding is taken from showAddDialog.
    if (state.showAddDialog || state.showEditDialog) {
        val adding = state.showAddDialog
        AlertDialog(
            onDismissRequest = { if (adding) viewModel.hideAddDialog() else viewModel.hideEditDialog() },
            title = { Text(if (adding) "添加短语" else "编辑短语") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The fields are controlled: each keystroke goes to the view model's setter,
                    // and the text shown is whatever comes back in the next state.
                    OutlinedTextField(state.editWord, viewModel::setEditWord, Modifier.testTag("custom-phrase-word"), label = { Text("短语") })
                    OutlinedTextField(state.editCode, viewModel::setEditCode, Modifier.testTag("custom-phrase-code"), label = { Text("编码") }, singleLine = true)
                    // Weight and place may stay empty. The phrase field is the only one not
                    // limited to a single line.
                    OutlinedTextField(state.editWeight, viewModel::setEditWeight, label = { Text("权重（可空）") }, singleLine = true)
                    OutlinedTextField(state.editPlace, viewModel::setEditPlace, label = { Text("固定位置 1-27（可空）") }, singleLine = true)
                }
            },
            confirmButton = {
                val save = `DictionarySettingsScreenKt$$ExternalSyntheticLambda13`(viewModel, state, if (adding) 0 else 1)
                TextButton(onClick = { save.invoke() }, modifier = Modifier.testTag("custom-phrase-save")) { Text("保存") }
            },
            dismissButton = {
                TextButton(onClick = { if (adding) viewModel.hideAddDialog() else viewModel.hideEditDialog() }) { Text("取消") }
            },
        )
    }
}
