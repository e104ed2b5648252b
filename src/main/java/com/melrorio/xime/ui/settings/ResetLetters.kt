/*
 * Restores default letters through switchSchema on the IO dispatcher, then reports the outcome
 * through Compose state owned by the caller.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.melrorio.xime.service.switchSchema
import com.melrorio.xime.settings.CornerVariant
import com.melrorio.xime.settings.CustomKeyboardLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun resetLetters(
    board: Boolean,
    context: Context,
    preset: Map<String, List<String>>,
    custom: CustomKeyboardLayout?,
    en: Boolean,
    kind: CornerVariant,
    message: MutableState<String?>,
    reload: MutableState<Int>,
    busy: MutableState<Boolean>,
) {
    try {
        withContext(Dispatchers.IO) {
            switchSchema(board, context, preset, custom, en, kind)
        }
        message.value = "已恢复默认"
        // Bumping reload signals observers to reread the data, and it happens only after the write
        // returned.
        reload.value += 1
    } catch (e: Throwable) {
        // On any failure the message shows the exception text and reload stays unchanged.
        message.value = "保存失败：${e.message}"
    }
    // Cleared after success and failure alike.
    busy.value = false
}
