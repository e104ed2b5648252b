/*
 * Writes each query result into one piece of manager state chosen by kind, replacing the previous
 * value instead of merging into it. Kinds 0 and 1 map entries through toClipboardItem, and the
 * others read the result as a Number.
 */
package com.melrorio.xime.clipboard

import com.melrorio.xime.clipboard.db.ClipboardEntry
import kotlinx.coroutines.flow.FlowCollector

/**
 * clipboard_entries 查询流的收集器，按 kind 更新状态：
 * 0 快发列表；1 剪贴板列表和近 10 秒列表；2 未置顶条数；其余为占用空间。
 */
internal class ClipboardManagerCollector(
    private val manager: ClipboardManager,
    /** 见类注释 */
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> with(manager) { _quickSendItems.value = ((value) as List<ClipboardEntry>).map { ClipboardManager.toClipboardItem(it) }
            }
            1 -> {
                val items: List<ClipboardItem> = ((value) as List<ClipboardEntry>).map { ClipboardManager.toClipboardItem(it) }
                manager._clipboardItems.value = items
                // 近 10 秒内的条目
                val cutoff: Long = System.currentTimeMillis() - 10_000L
                // The recent list is only rebuilt when this kind emits, so an item leaves it only
                // on the next emission, not exactly after 10 seconds.
                manager._recentItems.value = manager._clipboardItems.value.filter { `it`.timestamp >= cutoff }
            }
            2 -> manager._unpinnedCount.value = ((value) as Number).toInt()
            else -> {
                // 上限取可用空间的 2%，最多 2MB
                val stored: Long = ((value) as Number).toLong()
                val old: ClipboardRoom = manager._room.value
                // With 50,000,000 usable bytes the cap is 1,000,000; with 500,000,000 the 2% share
                // is 10,000,000 and gets clamped to 2,097,152.
                val maxBytes: Long = minOf((manager.context.filesDir.usableSpace * 0.02).toLong(), 2_097_152L)
                // This path can only keep or clear refused and never sets it. Once stored drops
                // below the previous value, the flag clears.
                manager._room.value = ClipboardRoom(
                    storedBytes = stored,
                    capacityBytes = maxBytes,
                    // 占用没有回落时保留拒收标记
                    refused = old.refused && stored >= old.storedBytes,
                )
            }
        }
    }
}
