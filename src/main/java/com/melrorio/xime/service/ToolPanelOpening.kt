package com.melrorio.xime.service

import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin
import com.melrorio.xime.plugin.core.api.ToolResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun openToolPanel(
    service: XimeInputMethodService,
    epoch: Long,
    contextText: String,
    pluginId: String,
    result: ToolResult,
    startAction: String?
) {
    // An unknown plugin, a non-ToolPlugin or a thrown error all give null, and the panel is left
    // unchanged.
    val pluginState = runCatching {
        (ExtensionManager.getPluginById(pluginId) as? ToolPlugin)
            ?.getPanelState(contextText)
    }.getOrNull()
    if (pluginState != null) {
        // The UI state and the EditText are updated on the main thread.
        withContext(Dispatchers.Main) {
            applyToolPanelState(service, epoch, contextText, pluginState, result, startAction)
        }
    }
}
