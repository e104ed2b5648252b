/*
 * Runs one background task picked by kind. Kinds 0 to 2 collect a Room flow over clipboard_entries
 * that emits again whenever that table changes, so they keep running instead of returning. The
 * other kinds make one call and finish. Job kinds and collector kinds differ: job 1 feeds
 * collector 2, the unpinned count, and job 2 feeds collector 3, the space state.
 */
package com.melrorio.xime.clipboard

import androidx.room3.TransactorKtExecuteSQLLambda
import androidx.room3.coroutines.createFlow
import androidx.sqlite.SQLiteConnection
import com.melrorio.xime.clipboard.db.ClipboardDao_Impl
import kotlinx.coroutines.CoroutineScope

/**
 * ClipboardManager 启动的后台任务，按 kind 区分：
 * 0 快发列表、1 未置顶条数、2 占用空间三条查询流的收集；3 回填检索键；
 * 4 清除未置顶记录；5 清除全部记录；其余裁剪历史。
 */
@Suppress("UNCHECKED_CAST")
internal class ClipboardManagerJob(
    private val manager: ClipboardManager,
    /** 见类注释 */
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // Of the three flows, only this one waits for pins, so the quick-send list is
                // never read before pin data exists. Jobs 1 and 2 start at once.
                manager.clipboardPinsReady.await()
                // 置顶数据就绪后收集快发列表
                createFlow(
                    (manager.dao as ClipboardDao_Impl).__db,
                    false,
                    arrayOf("clipboard_entries"),
                    TransactorKtExecuteSQLLambda(2, null, 16) as suspend (SQLiteConnection) -> Any?,
                ).collect(
                    ClipboardManagerCollector(manager, 0),
                )
            }

            1 -> {
                createFlow(
                    (manager.dao as ClipboardDao_Impl).__db,
                    false,
                    arrayOf("clipboard_entries"),
                    TransactorKtExecuteSQLLambda(2, null, 18) as suspend (SQLiteConnection) -> Any?,
                ).collect(
                    ClipboardManagerCollector(manager, 2),
                )
            }

            2 -> {
                createFlow(
                    (manager.dao as ClipboardDao_Impl).__db,
                    false,
                    arrayOf("clipboard_entries"),
                    TransactorKtExecuteSQLLambda(2, null, 17) as suspend (SQLiteConnection) -> Any?,
                ).collect(
                    ClipboardManagerCollector(manager, 3),
                )
            }

            3 -> {
                manager.backfillSearchKeys()
            }

            4 -> {
                // 清除未置顶记录
                manager.clipboardPinsReady.await()
                // Waiting first keeps the clear from running before pin data is ready, the same as
                // in kind 5.
                manager.dao.clearUnpinned()
            }

            5 -> {
                // 清除全部剪贴板记录
                manager.clipboardPinsReady.await()
                manager.dao.clearAllClipboard()
            }

            else -> {
                // Any kind above 5 or below 0 lands here.
                manager.trimHistory()
            }
        }
    }
}
