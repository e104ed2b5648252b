package com.melrorio.xime.ui.settings

import android.text.format.Formatter
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.settings.StorageStats
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.viewmodel.StorageSpaceViewModel

/**
 * The storage page (route storage_space): the data total, then each data directory with its size;
 * a clearable one is cleared after a confirmation (StorageSpaceScreenLambda6 words it), the
 * dictionaries, models and logs rows open their pages; then the memory in use, with a button that
 * releases the voice models.
 */
@Composable
fun PluginEntries.StorageSpaceScreen(
    onBack: () -> Unit,
    onToDictionaries: () -> Unit = {},
    onToModels: () -> Unit = {},
    onToLogs: () -> Unit = {},
) {
    val model: StorageSpaceViewModel = viewModel()
    val context = LocalContext.current
    val categories = model.categories.collectAsState().value
    val cleaningId = model.cleaningId.collectAsState().value
    val memory = model.memory.collectAsState()
    val releasing = model.releasingVoice.collectAsState().value
    val message = model.message.collectAsState().value
    val confirm: MutableState<StorageStats.Category?> = remember { mutableStateOf(null) }
    LaunchedEffect(message) {
        if (message != null) {
            Toast.makeText(context, UiTexts.text(context, message), Toast.LENGTH_SHORT).show()
            model.clearMessage()
        }
    }
    KeyboardSettingsScaffold("存储空间", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("storage-page")) {
            StorageSpaceScreenLambda14(categories, context, memory, 0).invoke()
            if (categories != null) {
                PluginEntries.SettingsSection("明细") {
                    categories.forEachIndexed { index, category ->
                        PluginEntries.SettingsGroupRow(index, categories.size) {
                            val open = when (category.id) {
                                "dictionaries" -> onToDictionaries
                                "models" -> onToModels
                                "logs" -> onToLogs
                                else -> null
                            }
                            SettingsListRow(
                                title = category.title,
                                subtitle = category.description,
                                modifier = Modifier.testTag("storage:${category.id}")
                                    .then(if (open != null && category.navigable) Modifier.clickable(onClick = open) else Modifier),
                                value = Formatter.formatFileSize(context, category.sizeBytes),
                            ) {
                                if (cleaningId == category.id) {
                                    CircularProgressIndicator(Modifier.padding(start = 8.dp).size(20.dp), strokeWidth = 2.dp)
                                } else if (category.clearable) {
                                    TextButton(onClick = { confirm.value = category }, enabled = cleaningId == null) { Text("清理") }
                                }
                            }
                        }
                    }
                }
            }
            val snapshot = memory.value
            if (snapshot != null) {
                PluginEntries.SettingsSection("内存") {
                    for (process in snapshot.processes) {
                        PluginEntries.StatRow(process.title, Formatter.formatFileSize(context, process.pssBytes))
                    }
                    if (snapshot.availBytes != null && snapshot.totalBytes != null) {
                        PluginEntries.StatRow(
                            "系统可用",
                            Formatter.formatFileSize(context, snapshot.availBytes) + " / " + Formatter.formatFileSize(context, snapshot.totalBytes),
                        )
                    }
                    if (snapshot.voice != null) {
                        TextButton(onClick = model::releaseVoice, enabled = !releasing, modifier = Modifier.padding(8.dp)) {
                            Text(if (releasing) "正在释放…" else "释放语音模型")
                        }
                    }
                }
            }
        }
    }
    val pending = confirm.value
    if (pending != null) {
        AlertDialog(
            onDismissRequest = { confirm.value = null },
            title = { StorageSpaceScreenLambda6(pending, 0).invoke() },
            text = { StorageSpaceScreenLambda6(pending, 1).invoke() },
            confirmButton = {
                TextButton(onClick = {
                    confirm.value = null
                    model.clean(pending)
                }) { Text("清理") }
            },
            dismissButton = { TextButton(onClick = { confirm.value = null }) { Text("取消") } },
        )
    }
}
