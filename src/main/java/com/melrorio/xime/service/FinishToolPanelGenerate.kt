/*
 * Ends a tool-panel generation by committing the first result, or toasting the interceptor's
 * recent error when nothing came back.
 */
package com.melrorio.xime.service

import android.widget.Toast
import com.melrorio.xime.plugin.core.security.PluginErrorLog

internal fun XimeInputMethodService.finishToolPanelGenerate(interceptorId: String, epochStartTime: Long) {
    if (!uiState.value.toolPanelVisible) return
        if (uiState.value.toolPanelItems.isEmpty()) {
            val lastError = PluginErrorLog.getLastError(interceptorId)
            // The timestamp check skips errors logged before this request began.
            if (lastError != null && !lastError.message.isNullOrEmpty() && lastError.timestamp >= epochStartTime) {
                Toast.makeText(this@finishToolPanelGenerate, lastError.message, Toast.LENGTH_LONG).show()
            }
        } else {
            commitToolPanelItem(uiState.value.toolPanelItems[0].text)
        }
}
