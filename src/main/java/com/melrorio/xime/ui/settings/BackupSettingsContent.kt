package com.melrorio.xime.ui.settings

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.Backup
import androidx.compose.material.icons.twotone.Restore
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.melrorio.xime.settings.BackupManager
import com.melrorio.xime.ui.i18n.UiTexts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backup and restore: writes a backup archive of the user's data to a file the user picks (with
 * the personal dictionaries and clipboard only when asked), and restores one.
 */
@Composable
fun BackupSettingsContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val full = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/zip")) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        busy.value = true
        scope.launch {
            val count = withContext(Dispatchers.IO) {
                runCatching {
                    context.contentResolver.openOutputStream(uri)!!.use { out ->
                        BackupManager.writeLocalBackup(context, out, full.value, BackupManager.clipboardBackupJson(context, full.value))
                    }
                }
            }
            busy.value = false
            val text = count.fold({ "已备份 $it 个文件" }, { "备份失败：${it.message}" })
            Toast.makeText(context, UiTexts.text(context, text), Toast.LENGTH_LONG).show()
        }
    }
    val restore = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        busy.value = true
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }
            }.mapCatching { BackupManager.importBackup(context, it).getOrThrow() }
            busy.value = false
            val text = result.fold({ "已恢复备份" }, { "恢复失败：${it.message}" })
            Toast.makeText(context, UiTexts.text(context, text), Toast.LENGTH_LONG).show()
        }
    }
    KeyboardSettingsScaffold("备份与恢复", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("backup-page")) {
            SettingsSection("备份") {
                SettingsToggleItem(null, "包含个人词库与剪贴板", "含个人输入习惯，请妥善保管备份文件", full.value, { full.value = it })
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Backup, "导出备份", if (busy.value) "处理中…" else "保存为 zip 文件", {
                    if (!busy.value) export.launch("xime-backup.zip")
                })
            }
            SettingsSection("恢复") {
                SettingsItem(Icons.TwoTone.Restore, "从备份恢复", "恢复后会重新部署输入方案", {
                    if (!busy.value) restore.launch(arrayOf("application/zip", "application/octet-stream"))
                })
            }
        }
    }
}
