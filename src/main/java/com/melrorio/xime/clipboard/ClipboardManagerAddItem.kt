/*
 * Adds one clipboard text once pin data is ready. Text over the size limit is dropped, and
 * sensitive text gets no search key. Device text is written inside the received-item transaction;
 * local text goes through findSameText, an optional makeRoom and then upsert. Either path reports
 * whether the entry counts as new, and only then is history trimmed. Afterwards non-sensitive text
 * is emitted on _clipboardChanged, while sensitive text only schedules a delayed
 * ClipboardNoticeTask on the main looper.
 */
package com.melrorio.xime.clipboard

import android.os.Handler
import android.os.Looper
import com.melrorio.xime.clipboard.db.ClipboardDaoAddReceivedBlock
import com.melrorio.xime.clipboard.db.ClipboardDao_Impl
import androidx.room3.util.performInTransactionSuspending
import kotlinx.coroutines.CoroutineScope

/**
 * 添加剪贴板条目：设备来源在收件事务里写入；本机来源按需先腾出空间再写入。
 * 写入成功后裁剪历史；非敏感内容再发出变更通知。敏感内容不建检索键。
 */
internal class ClipboardManagerAddItem(
    private val manager: ClipboardManager,
    private val text: String,
    private val sensitive: Boolean,
    private val fromDevice: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // 等置顶数据就绪
        manager.clipboardPinsReady.await()
        // 超限直接拒收，不截断
        if ((text.length > 2031616) || (text.toByteArray(Charsets.UTF_8).size > 2031616)) return
        // An empty key for sensitive text adds zero to the byte count asked of makeRoom below.
        val key: String = if (sensitive) "" else manager.searchKey(text)
        val now: Long = System.currentTimeMillis()
        val novel: Boolean = if (fromDevice) {
            val dao = manager.dao as ClipboardDao_Impl
            performInTransactionSuspending(dao.__db, ClipboardDaoAddReceivedBlock(dao, text, now, key))
        } else {
            // 没有相同文本，或只有未置顶的设备收件时，按新增计算占用
            val same = manager.dao.findSameText(text)
            val novel2: Boolean = same == null || (same.fromDevice && !same.isPinned)
            // The request is UTF-8 bytes plus key length, so 10 bytes with a 4-char key asks for
            // 14. If makeRoom returns false the item is dropped, with no write, trim or notice.
            if (novel2 && !manager.makeRoom(text.toByteArray(Charsets.UTF_8).size.toLong() + key.length, -1L)) return
            manager.dao.upsert(text, now, searchKey = key, sensitive = sensitive)
        }
        if (novel) manager.trimHistory()
        if (sensitive) {
            // 敏感内容不发出变更通知，约一小时后在主线程执行延时任务
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ClipboardNoticeTask(manager, 1), 3_601_000L)
        } else {
            manager._clipboardChanged.emit(
                ClipboardItem(
                    text = text,
                    timestamp = System.currentTimeMillis(),
                )
            )
        }
    }
}
