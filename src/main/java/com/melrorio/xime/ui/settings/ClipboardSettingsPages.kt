package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.twotone.ContentPaste
import androidx.compose.material.icons.twotone.Folder
import androidx.compose.material.icons.twotone.QrCodeScanner
import androidx.compose.material.icons.twotone.Sync
import androidx.compose.material.icons.twotone.ViewAgenda
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.melrorio.xime.clipboard.ClipboardExport
import com.melrorio.xime.clipboard.ClipboardExportFormat
import com.melrorio.xime.clipboard.ClipboardFilter
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardHistoryLimits
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.sync.WindowsDevices
import com.melrorio.xime.settings.SettingsPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.twotone.Delete
import androidx.compose.material.icons.twotone.Edit
import androidx.compose.material.icons.twotone.FileDownload
import androidx.compose.material.icons.twotone.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import com.melrorio.xime.clipboard.ClipboardGroup
import com.melrorio.xime.clipboard.ClipboardGroupState
import com.melrorio.xime.clipboard.clipboardGroupNameError
import com.melrorio.xime.glide.T9GlideLambda0
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.ui.menubar.dragOrderItem
import com.melrorio.xime.ui.menubar.rememberDragOrder

/**
 * Clipboard sync: the switch (on only once a paired device stands behind it, see
 * [onClipboardSyncToggle]), the paired device and links to the panel and group pages.
 */
@Composable
fun ClipboardSyncSettingsContent(onToPanel: () -> Unit, onToGroups: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val paired by WindowsDevices.paired.collectAsState()
    val status by WindowsDevices.status.collectAsState()
    val syncConfig = remember { mutableStateOf<Pair<*, *>?>(null) }
    syncConfig.value = paired?.let { SettingsPreferences.getClipboardSyncPluginId(context) to it }
    val error = remember { mutableStateOf<String?>(null) }
    val enabled = remember { mutableStateOf(SettingsPreferences.isClipboardSyncEnabled(context)) }
    DisposableEffect(context) {
        observeClipboardSyncPreferences(context) { _, key ->
            if (key == "clipboard_sync_enabled") enabled.value = SettingsPreferences.isClipboardSyncEnabled(context)
        }
    }
    val scanning = remember { mutableStateOf(false) }
    KeyboardSettingsScaffold("剪贴板同步", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("clipboard-sync-page")) {
            SettingsSection("同步") {
                SettingsToggleItem(
                    Icons.TwoTone.Sync, "剪贴板同步", paired?.let { "已配对：${it.name}" } ?: "未配对设备", enabled.value,
                    { onClipboardSyncToggle(context, syncConfig, error, enabled, it) },
                )
                SettingsItem(Icons.TwoTone.QrCodeScanner, "扫码连接电脑", "扫描电脑上显示的配对二维码", { scanning.value = true })
                error.value?.let { SettingsNote(it) }
                if (status.isNotEmpty()) SettingsNote(status)
            }
            SettingsSection("剪贴板") {
                SettingsItem(Icons.TwoTone.ViewAgenda, "剪贴板面板", "卡片行数、文字大小与最近图片", onToPanel)
                SettingsRowDivider()
                SettingsItem(Icons.TwoTone.Folder, "分组与分类", "分组与显示的分类标签", onToGroups)
                SettingsRowDivider()
                // The clipboard records a copy marked sensitive only while this is on.
                BooleanSettingRow("clipboard_sensitive_capture", false, "记录密码等敏感内容", "复制的密码也记下来，显示成圆点，1 小时后自动删除")
            }
            SettingsSection("验证码") { PluginEntries.VerificationCodeSettings() }
        }
    }
    if (scanning.value) {
        PluginEntries.WindowsPairingScanner({ scanning.value = false }) { payload ->
            scanning.value = false
            WindowsDevices.scope.launch { WindowsDevices.pairQr(payload) }
        }
    }
}

/**
 * The clipboard panel's cards: lines per card, text size and how many recent images it offers;
 * and how much history the clipboard keeps.
 */
@Composable
fun ClipboardPanelSettingsContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val manager = remember { ClipboardManager.getInstance(context) }
    val limits = remember { mutableStateOf(manager.historyLimits()) }
    val limitsPicker = remember { mutableStateOf<Any?>(null) }
    val prefs = remember { context.getSharedPreferences("clipboard_board", Context.MODE_PRIVATE) }
    val maxLines = remember { mutableStateOf<Any?>(prefs.getInt("card_max_lines", 3)) }
    val textPercent = remember { mutableStateOf<Any?>(prefs.getInt("card_text_percent", 100)) }
    val recentImages = remember { mutableStateOf<Any?>(prefs.getInt("recent_image_count", 3)) }
    KeyboardSettingsScaffold("剪贴板面板", onBack) { padding ->
        Column(Modifier.padding(padding).verticalScroll(rememberScrollState()).testTag("clipboard-panel-page")) {
            SettingsSection("卡片") {
                ClipboardPanelChoices("每张卡片的行数", listOf(1, 2, 3, 4, 6), maxLines, prefs, 0) { "$it 行" }
                ClipboardPanelChoices("文字大小", listOf(80, 90, 100, 115, 130), textPercent, prefs, 1) { "$it%" }
                ClipboardPanelChoices("最近图片", listOf(0, 3, 6, 9), recentImages, prefs, 2) { if (it == 0) "不显示" else "$it 张" }
            }
            SettingsSection("历史记录") {
                // Each pick hands the handler the limits as they are then, so it keeps the other one.
                ClipboardLimitChoices("最多保留", listOf(100, 300, 1000, 0), limits.value.maxCount,
                    { ClipboardHistoryLimitsSettingsHandler(limits.value, scope, manager, limits, limitsPicker, 0)(it) }) { if (it == 0) "不限" else "$it 条" }
                ClipboardLimitChoices("保留天数", listOf(1, 7, 30, 0), limits.value.keepDays,
                    { ClipboardHistoryLimitsSettingsHandler(limits.value, scope, manager, limits, limitsPicker, 1)(it) }) { if (it == 0) "一直保留" else "$it 天" }
            }
            ClipboardExportSetting()
        }
    }
}

@Composable
private fun ClipboardPanelChoices(
    title: String,
    values: List<Int>,
    state: MutableState<Any?>,
    prefs: SharedPreferences,
    classId: Int,
    label: (Int) -> String,
) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            values.forEach { value ->
                FilterChip(
                    selected = state.value == value,
                    onClick = { ClipboardPanelSettingsAction(value, prefs, state, classId).invoke() },
                    label = { Text(label(value)) },
                )
            }
        }
    }
}

@Composable
private fun ClipboardLimitChoices(title: String, values: List<Int>, selected: Int, onPick: (Int) -> Unit, label: (Int) -> String) {
    Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            values.forEach { value ->
                FilterChip(selected = selected == value, onClick = { onPick(value) }, label = { Text(label(value)) })
            }
        }
    }
}

/** The export row: the clipboard's records written, in the format chosen, to a file the user picks. */
@Composable
fun ClipboardExportSetting() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val format = remember { mutableStateOf(ClipboardExportFormat.TXT) }
    val includePinned = remember { mutableStateOf(true) }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument(format.value.mimeType)) { uri ->
        if (uri == null) busy.value = false
        else scope.launch { exportClipboardItems(context, uri, format, includePinned, busy, message) }
    }
    SettingsSection("导出") {
        ClipboardLimitChoices("导出格式", ClipboardExportFormat.entries.map { it.ordinal }, format.value.ordinal,
            { format.value = ClipboardExportFormat.entries[it] }) { ClipboardExportFormat.entries[it].label }
        SettingsToggleItem(Icons.TwoTone.PushPin, "包含置顶", "置顶的记录一起导出", includePinned.value, { includePinned.value = it })
        SettingsItem(Icons.TwoTone.FileDownload, "导出剪贴板", message.value ?: "导出为 ${format.value.label} 文件", {
            if (!busy.value) {
                busy.value = true
                launcher.launch("clipboard.${format.value.extension}")
            }
        })
    }
}

/** Writes the clipboard's records (quick-send ones left out) to [uri] and reports how many in [message]. */
internal suspend fun exportClipboardItems(
    context: Context,
    uri: Uri,
    format: State<ClipboardExportFormat>,
    includePinned: State<Boolean>,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
) {
    // Format is read once before the IO switch, so the file uses the choice made at call time.
    val selectedFormat = format.value
    val result = withContext(Dispatchers.IO) {
        runCatching {
            val exportedAt = System.currentTimeMillis()
            // Quick-send items are never exported; pinned items come first, then each part by
            // lowest timestamp first.
            val items = ClipboardManager.getInstance(context).exportItems()
                .filter { !it.isQuickSend && (includePinned.value || !it.isPinned) }
                .sortedWith(compareByDescending<ClipboardItem> { it.isPinned }.thenBy { it.timestamp })
            val groupState = ClipboardGroupStore.getInstance(context).state.value
            // "wt" truncates an existing file so no old tail remains; a null stream throws here
            // and is reported as a failure.
            context.contentResolver.openOutputStream(uri, "wt")!!.bufferedWriter(Charsets.UTF_8).use { writer ->
                ClipboardExport.write(items, selectedFormat, writer, exportedAt) { item ->
                    groupState.groupOf("text:${(item as ClipboardItem).id}")?.name
                }
            }
            items.size
        }
    }
    busy.value = false
    result.fold(
        onSuccess = { message.value = "已导出 ${it} 条" },
        onFailure = { message.value = "导出失败：${it.message ?: "未知错误"}" },
    )
}

/** Stores the history limits (the clipboard trims its history to them) and shows them; the open picker closes. */
internal suspend fun saveHistoryLimits(
    manager: ClipboardManager,
    limits: ClipboardHistoryLimits,
    state: MutableState<ClipboardHistoryLimits>,
    optionsState: MutableState<Any?>,
) {
    manager.setHistoryLimits(limits)
    state.value = limits
    optionsState.value = null
}

/** The board's groups (with their record counts) and which built-in category tabs it shows. */
@Composable
fun ClipboardGroupSettingsContent(onBack: () -> Unit) {
    val context = LocalContext.current
    val store = remember { ClipboardGroupStore.get(context) }
    val state = remember { mutableStateOf(store.state.value) }
    LaunchedEffect(store) { store.state.collect { state.value = it } }
    val naming = remember { mutableStateOf<ClipboardGroup?>(null) }
    val deleting = remember { mutableStateOf<ClipboardGroup?>(null) }
    val tabs = state.value.sortableTabs(state.value.tabOrder).associateBy { it.key }
    val dragOrder = rememberDragOrder(tabs.keys.toList()) { order -> store.update { it.copy(tabOrder = order) } }
    KeyboardSettingsScaffold("分组与分类", onBack) { padding ->
        LazyColumn(Modifier.padding(padding).testTag("clipboard-groups-page"), dragOrder.list) {
            item {
                SettingsNote(if (state.value.groups.isEmpty()) "还没有分组：在剪贴板面板中长按记录可新建分组。" else "长按一行拖动，调整剪贴板面板里标签的顺序。")
                SettingsItem(Icons.TwoTone.Folder, "新建分组", "", { naming.value = ClipboardGroup("", "") }, showArrow = false)
            }
            items(dragOrder.order, key = { it }) { key ->
                val tab = tabs[key] ?: return@items
                Box(dragOrderItem(dragOrder, key).testTag("clipboard-order:$key")) {
                    ClipboardGroupSettingsItemContent(tab, dragOrder, store, state, naming, deleting).invoke(currentComposer, 0)
                }
            }
        }
    }
    naming.value?.let { group ->
        val name = remember(group) { mutableStateOf(group.name) }
        val error = clipboardGroupNameError(name.value, group.id.ifEmpty { null }, state.value.groups)
        AlertDialog(
            onDismissRequest = { naming.value = null },
            title = { ClipboardGroupLabelLambda(group, 1).invoke(currentComposer, 0) },
            text = {
                OutlinedTextField(
                    name.value, { name.value = it }, Modifier.testTag("clipboard-group-name"), singleLine = true,
                    label = { Text("分组名称") }, supportingText = { Text(error.orEmpty()) },
                )
            },
            confirmButton = {
                TextButton({
                    @Suppress("UNCHECKED_CAST")
                    if (group.id.isEmpty()) store.add(name.value, emptyList())
                    else store.update(T9GlideLambda0(group.id, name.value, 1) as (ClipboardGroupState) -> ClipboardGroupState)
                    naming.value = null
                }, enabled = error == null) { Text("确定") }
            },
            dismissButton = { TextButton({ naming.value = null }) { Text("取消") } },
        )
    }
    deleting.value?.let { group ->
        val count = state.value.count(group.id)
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            title = { ClipboardGroupLabelLambda(group, 0).invoke(currentComposer, 0) },
            text = { Text(if (count == 0) "分组里没有记录。" else "里面的 $count 条记录不会删除，仍在「全部」里。") },
            confirmButton = {
                TextButton({
                    store.update { it.filter { other -> other.id != group.id } }
                    deleting.value = null
                }) { Text("删除") }
            },
            dismissButton = { TextButton({ deleting.value = null }) { Text("取消") } },
        )
    }
}

/** A user group's row on the groups page: its name and record count, with rename and delete. */
@Composable
internal fun ClipboardGroupRow(name: String, summary: String, modifier: Modifier, onRename: () -> Unit, onDelete: () -> Unit) {
    Row(modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.TwoTone.Folder, null)
        Column(Modifier.weight(1f).padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text(name, style = MaterialTheme.typography.bodyLarge)
            Text(summary, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        IconButton(onRename) { Icon(Icons.TwoTone.Edit, "改名") }
        IconButton(onDelete) { Icon(Icons.TwoTone.Delete, "删除") }
    }
}
