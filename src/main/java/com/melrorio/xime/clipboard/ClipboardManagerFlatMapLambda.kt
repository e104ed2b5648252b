/*
 * Gives transformLatest the flow to use for each incoming Int: a Room flow over clipboard_entries
 * that queries with selectEntries(value).
 */
package com.melrorio.xime.clipboard

import androidx.room3.coroutines.createFlow
import com.melrorio.xime.clipboard.db.ClipboardDao_Impl
import com.melrorio.xime.clipboard.sync.selectEntries
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * transformLatest 的变换：每来一个新的整数值，就换成一条新的 clipboard_entries 查询流，并转发它的结果。
 */
internal class ClipboardManagerFlatMapLambda(private val manager: ClipboardManager) :
    suspend (FlowCollector<Any?>, Int) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Int) {
        // emitAll keeps forwarding results as the table changes, and under transformLatest a newer
        // value cancels it and starts the next query.
        collector.emitAll(
            createFlow(
                (manager.dao as ClipboardDao_Impl).__db,
                false,
                arrayOf("clipboard_entries"),
                selectEntries(value),
            )
        )
    }
}
