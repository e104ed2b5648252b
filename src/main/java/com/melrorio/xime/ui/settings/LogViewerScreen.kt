package com.melrorio.xime.ui.settings

import android.text.format.DateFormat
import android.text.format.Formatter
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Save
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.i18n.UiTexts
import com.melrorio.xime.viewmodel.LogViewerViewModel
import com.melrorio.xime.viewmodel.`LogViewerEvent$SavedToDownloads`
import com.melrorio.xime.viewmodel.`LogViewerEvent$ShowError`
import java.io.File

/**
 * The log viewer page (route log_viewer): the log files newest first, each to open, share, save to
 * Downloads or delete; an opened file shows its lines (only the last 512 KB of a large one).
 */
@Composable
fun GuideText.LogViewerScreen(onBack: () -> Unit) {
    val model: LogViewerViewModel = viewModel()
    val state = model.uiState.collectAsState()
    val ui = state.value
    val context = LocalContext.current
    val confirmClear = remember { mutableStateOf(false) }
    LaunchedEffect(model) {
        model.events.collect { event ->
            val text = when (event) {
                is `LogViewerEvent$SavedToDownloads` -> "已保存到 ${event.path}"
                is `LogViewerEvent$ShowError` -> event.message
                else -> return@collect
            }
            Toast.makeText(context, UiTexts.text(context, text), Toast.LENGTH_SHORT).show()
        }
    }
    val selected = ui.selectedLogFile
    // With a file open, back returns to the list first.
    BackHandler(enabled = selected != null, onBack = LogViewerAction(model, LogViewerAction.Kind.CLEAR_SELECTION))
    KeyboardSettingsScaffold(
        if (selected == null) "日志查看器" else selected.name,
        if (selected == null) onBack else LogViewerAction(model, LogViewerAction.Kind.CLEAR_SELECTION),
        actions = {
            if (selected == null) {
                IconButton(onClick = LogViewerAction(model, LogViewerAction.Kind.REFRESH)) { Icon(Icons.Default.Refresh, "刷新") }
                IconButton(onClick = { confirmClear.value = true }) { Icon(Icons.Default.DeleteSweep, "清空日志") }
            } else {
                IconButton(onClick = LogFileStateAction(model, state, LogFileStateAction.Kind.SHARE)) { Icon(Icons.Default.Share, "分享") }
                IconButton(onClick = LogFileStateAction(model, state, LogFileStateAction.Kind.SAVE)) { Icon(Icons.Default.Save, "保存到下载") }
                IconButton(onClick = LogFileStateAction(model, state, LogFileStateAction.Kind.DELETE)) { Icon(Icons.Default.Delete, "删除") }
            }
        },
    ) { padding ->
        Box(Modifier.fillMaxSize()) {
            when {
                ui.isLoading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                ui.errorMessage != null -> Box(Modifier.padding(padding)) { GuideText.DictionaryEmptyLine(ui.errorMessage) }
                selected == null -> LogFilesList(ui.logFiles, model, padding)
                else -> LogLines(ui.logLines, ui.truncated, padding)
            }
        }
    }
    if (confirmClear.value) {
        AlertDialog(
            onDismissRequest = { confirmClear.value = false },
            title = { Text("清空日志") },
            text = { Text("删除全部日志文件？") },
            confirmButton = {
                TextButton(onClick = {
                    confirmClear.value = false
                    LogViewerAction(model, LogViewerAction.Kind.CLEAR_ALL)()
                }) { Text("清空") }
            },
            dismissButton = { TextButton(onClick = { confirmClear.value = false }) { Text("取消") } },
        )
    }
}

@Composable
private fun LogFilesList(files: List<File>, model: LogViewerViewModel, padding: PaddingValues) {
    if (files.isEmpty()) {
        Box(Modifier.padding(padding)) { GuideText.DictionaryEmptyLine("还没有日志") }
        return
    }
    val context = LocalContext.current
    val open = LogFileSelectAction(model, LogFileSelectAction.Kind.SELECT)
    LazyColumn(Modifier.fillMaxSize().testTag("log-files"), contentPadding = padding) {
        items(files, key = { it.path }) { file ->
            SettingsListRow(
                title = file.name,
                subtitle = Formatter.formatFileSize(context, file.length()) + " · " +
                    DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()),
                modifier = Modifier.clickable { open(file) }.testTag("log-file:${file.name}"),
            ) {
                IconButton(onClick = LogFileAction(model, file, LogFileAction.Kind.SHARE)) { Icon(Icons.Default.Share, "分享") }
                IconButton(onClick = LogFileAction(model, file, LogFileAction.Kind.SAVE)) { Icon(Icons.Default.Save, "保存到下载") }
            }
        }
    }
}

@Composable
private fun LogLines(lines: List<String>, truncated: Boolean, padding: PaddingValues) {
    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 8.dp).testTag("log-lines"),
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        if (truncated) {
            item {
                Text(
                    "日志较大，这里只显示最后 512 KB；完整内容请分享或保存",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        itemsIndexed(lines) { _, line ->
            Text(
                line,
                fontFamily = FontFamily.Monospace,
                fontSize = 11.sp,
                color = when {
                    " E/" in line -> MaterialTheme.colorScheme.error
                    " W/" in line -> MaterialTheme.colorScheme.tertiary
                    else -> MaterialTheme.colorScheme.onSurface
                },
            )
        }
    }
}
