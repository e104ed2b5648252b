/*
 * Writes filtered clipboard items, or a settings backup, to a document URI on the IO dispatcher,
 * then reports the outcome through Compose state. Each function wraps its work in runCatching,
 * clears its busy state once the work ends either way, and then sets a success or failure message.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.melrorio.xime.clipboard.ClipboardExport
import com.melrorio.xime.clipboard.ClipboardExportFormat
import com.melrorio.xime.clipboard.ClipboardGroupStore
import com.melrorio.xime.clipboard.ClipboardItem
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.settings.BackupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun exportClipboardItems(
	context: Context,
	uri: Uri,
	format: State<ClipboardExportFormat>,
	includePinned: State<Boolean>,
	busy: MutableState<Boolean>,
	message: MutableState<String?>,
) {
	// The format is read before switching threads, so the export uses the format chosen when the
	// call began.
	val selectedFormat = format.value
	val result = withContext(Dispatchers.IO) {
		runCatching {
			val exportedAt = System.currentTimeMillis()
			// Quick-send items are always dropped, and pinned ones are dropped unless
			// includePinned is set; pinned items come first, each group oldest first.
			val items = ClipboardManager.getInstance(context).exportItems()
				.filter { !it.isQuickSend && (includePinned.value || !it.isPinned) }
				.sortedWith(compareByDescending<ClipboardItem> { it.isPinned }.thenBy { it.timestamp })
			val groupState = ClipboardGroupStore.getInstance(context).state.value
			// Mode "wt" truncates existing content; a null stream throws here and is reported as a
			// failure.
			context.contentResolver.openOutputStream(uri, "wt")!!.bufferedWriter(Charsets.UTF_8).use { writer ->
				ClipboardExport.write(items, selectedFormat, writer, exportedAt) { item ->
					groupState.groups.firstOrNull { it.id == item.groupId }?.name
				}
			}
			// The success message reports this count of items after filtering.
			items.size
		}
	}
	busy.value = false
	result.fold(
		onSuccess = {
			message.value = "已导出 ${it} 条"
		},
		onFailure = {
			message.value = "导出失败：${it.message ?: "未知错误"}"
		},
	)
}

internal suspend fun exportBackupItems(
	context: Context,
	uri: Uri,
	includeDict: State<Boolean>,
	format: State<BackupArchiveFormat>,
	busy: MutableState<String?>,
	message: MutableState<String?>,
) {
	val result = withContext(Dispatchers.IO) {
		runCatching {
			BackupManager.exportBackup(context, uri, format.value, includeDict.value)
		}
	}
	// Busy is cleared before the message on both outcomes.
	busy.value = null
	result.fold(
		onSuccess = { message.value = "备份已导出${if (includeDict.value) "(含个人词库与学习数据)" else ""}" },
		onFailure = { message.value = "导出失败：${it.message ?: "未知错误"}" },
	)
}
