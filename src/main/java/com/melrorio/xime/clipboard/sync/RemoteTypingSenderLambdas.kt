/*
 * Suspend lambdas for Compose, Flow and raw SQL on clipboard_entries. The SQL ones take a limit
 * and return a block that runs against a SQLiteConnection. Each prepares one statement, binds the
 * limit to its single parameter and closes it in finally. That way the statement is released even
 * when step or a column lookup throws.
 */
package com.melrorio.xime.clipboard.sync

import androidx.compose.runtime.ProduceStateScope
import androidx.compose.runtime.withFrameNanos

import androidx.sqlite.SQLiteConnection

import androidx.room3.util.getColumnIndexOrThrow

import com.melrorio.xime.clipboard.db.ClipboardEntry

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive

// 每帧等待一次,直到作用域结束
internal val watchScope: suspend CoroutineScope.() -> Unit = {
    while (isActive) {
        // Suspends until the next frame, so isActive is rechecked once per frame rather than
        // spinning.
        withFrameNanos { }
    }
}

// 删除最早的 limit 条来自设备的普通条目
internal fun deleteQuickSend(limit: Int): suspend (SQLiteConnection) -> Unit = { connection ->
    val statement = connection.prepare("DELETE FROM clipboard_entries WHERE id IN (SELECT id FROM clipboard_entries WHERE fromDevice = 1 AND isPinned = 0 AND grouped = 0 AND isQuickSend = 0 ORDER BY timestamp ASC, id ASC LIMIT ?)")
    try {
        // A limit of 0 matches no rows, so nothing is deleted.
        statement.bindLong(1, limit.toLong())
        // One step executes the DELETE; its return value is not needed.
        statement.step()
    } finally {
        statement.close()
    }
}

// 读取全部置顶和分组条目,以及最新的 recentLimit 条普通条目
internal fun selectEntries(recentLimit: Int): suspend (SQLiteConnection) -> List<ClipboardEntry> = { connection ->
    val statement = connection.prepare("SELECT * FROM clipboard_entries WHERE isQuickSend = 0 AND (isPinned = 1 OR grouped = 1 OR id IN (SELECT id FROM clipboard_entries WHERE isQuickSend = 0 AND isPinned = 0 AND grouped = 0 ORDER BY timestamp DESC LIMIT ?)) ORDER BY timestamp DESC")
    val list: ArrayList<ClipboardEntry>
    try {
        statement.bindLong(1, recentLimit.toLong())
        // Indexes are resolved by name once, before reading rows, and a missing column throws
        // instead of reading wrong data.
        val idIndex = getColumnIndexOrThrow(statement, "id")
        val textIndex = getColumnIndexOrThrow(statement, "text")
        val codeIndex = getColumnIndexOrThrow(statement, "code")
        val timestampIndex = getColumnIndexOrThrow(statement, "timestamp")
        val isPinnedIndex = getColumnIndexOrThrow(statement, "isPinned")
        val isQuickSendIndex = getColumnIndexOrThrow(statement, "isQuickSend")
        val consumedIndex = getColumnIndexOrThrow(statement, "consumed")
        val searchKeyIndex = getColumnIndexOrThrow(statement, "searchKey")
        val fromDeviceIndex = getColumnIndexOrThrow(statement, "fromDevice")
        val sensitiveIndex = getColumnIndexOrThrow(statement, "sensitive")
        val groupedIndex = getColumnIndexOrThrow(statement, "grouped")
        // The list is created only after every lookup succeeds; otherwise the exception propagates
        // after finally closes the statement.
        list = ArrayList()
        // Rows arrive newest first, so pinned and grouped entries are interleaved with recent ones
        // by timestamp.
        while (statement.step()) {
            list.add(
                ClipboardEntry(
                    statement.getLong(idIndex),
                    statement.getText(textIndex),
                    statement.getText(codeIndex),
                    statement.getLong(timestampIndex),
                    statement.getLong(isPinnedIndex).toInt() != 0,
                    statement.getLong(isQuickSendIndex).toInt() != 0,
                    statement.getLong(consumedIndex).toInt() != 0,
                    statement.getText(searchKeyIndex),
                    statement.getLong(fromDeviceIndex).toInt() != 0,
                    statement.getLong(sensitiveIndex).toInt() != 0,
                    statement.getLong(groupedIndex).toInt() != 0
                )
            )
        }
    } finally {
        statement.close()
    }
    list
}

// 删除最早的 limit 条普通条目,置顶、分组和快速发送条目不受影响
internal fun deleteUnpinned(limit: Int): suspend (SQLiteConnection) -> Unit = { connection ->
    val statement = connection.prepare("DELETE FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0 AND id IN (SELECT id FROM clipboard_entries WHERE isPinned = 0 AND grouped = 0 AND isQuickSend = 0 ORDER BY timestamp ASC LIMIT ?)")
    try {
        // Unlike deleteQuickSend there is no id tiebreak or fromDevice filter, so SQLite picks
        // among rows sharing a timestamp.
        statement.bindLong(1, limit.toLong())
        statement.step()
    } finally {
        statement.close()
    }
}

// 每 600 毫秒翻转一次状态
internal val blink: suspend ProduceStateScope<Boolean>.() -> Unit = {
    while (true) {
        // Starting from false, the value is true after 600 ms and false again at 1200 ms.
        delay(600)
        // The loop only ends when the producer is cancelled, which makes delay throw.
        value = !value
    }
}

/**
 * Emits exactly one Unit and then completes.
 */
internal val emitUnit: suspend FlowCollector<Unit>.() -> Unit = {
    emit(Unit)
}
