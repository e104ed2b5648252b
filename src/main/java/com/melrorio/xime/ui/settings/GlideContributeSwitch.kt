/*
 * Shows or hides a schema in the schema bar by calling switchSchema on the IO dispatcher inside
 * runCatching. A returned id set replaces ready, and a message chosen by own goes to deck. Any
 * other failure writes its message to deck, and busy is cleared on every path, including
 * cancellation, which is rethrown.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在方案栏中显示或隐藏方案。
 *
 * 成功时把返回的方案集合写入 `ready`，并在 `deck` 写入操作反馈；
 * 失败时在 `deck` 写入错误信息。结束后清除忙碌状态。
 */
internal class GlideContributeSwitch(
    private val context: Context,
    private val schemaId: String,
    private val own: Boolean,
    private val ready: MutableState<Set<String>>,
    private val deck: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        // runCatching also catches CancellationException, so onFailure must detect it and rethrow.
        runCatching {
            withContext(Dispatchers.IO) { switchSchema(context, schemaId, own) }
        }
            .onSuccess { ids ->
                ready.value = ids
                deck.value = if (own) {
                    "已打开，正在应用"
                } else {
                    "已从方案栏隐藏"
                }
            }
            .onFailure { e ->
                if (e is CancellationException) {
                    // Busy is reset here because rethrowing skips the final reset below.
                    busy.value = false
                    throw e
                }
                deck.value = "设置失败：" + e.message
            }
        // This line runs after either branch unless the coroutine was cancelled.
        busy.value = false
    }
}
