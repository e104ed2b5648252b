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
            val ok = withContext(Dispatchers.IO) {
                runCatching {
                    val snapshot = File(context.cacheDir, "user_dict_export.txt")
                    RimeEngine.getInstance().exportUserDict(snapshot.path) && run {
                        context.contentResolver.openOutputStream(uri)!!.use { out -> snapshot.inputStream().use { it.copyTo(out) } }
                        snapshot.delete()
                    }
                }.getOrDefault(false)
            }
            Toast.makeText(context, if (ok) "已导出用户词库" else "导出失败：还没有学习到的词", Toast.LENGTH_LONG).show()
        }
    }
    KeyboardSettingsScaffold("词典", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("dictionary-page")) {
            SettingsSection("词库") {
                SettingsItem(Icons.TwoTone.LibraryBooks, "细胞词库", "下载、导入与管理扩展词库", onCellDictionaries)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.VolunteerActivism, "贡献词条", "提交常用而词库缺少的词", onContribute)
            }
            SettingsSection("用户词库") {
                SettingsItem(Icons.TwoTone.Download, "导出用户词库", "输入中学习到的词，保存为文本文件", {
                    export.launch("xime-user-dict.txt")
                })
            }
        }
    }
}
