/*
 * Acts as the dispose handle of a Compose DisposableEffect, clearing the clipboard board's query
 * when the effect leaves unless keepQueryOnDispose is set.
 */
package com.melrorio.xime.ui.menubar

import androidx.compose.runtime.DisposableEffectResult

import com.melrorio.xime.clipboard.ClipboardManager

class ClipboardBoardQueryReset(
    val keepQueryOnDispose: Boolean,
    val manager: ClipboardManager,
) : DisposableEffectResult {
    override fun dispose() {
        // 未要求保留查询时，释放后把面板查询清空。
        if (!keepQueryOnDispose) manager.boardQuery.value = ""
    }
}
