/*
 * Sends panel text or an action to a tool plugin, reads the plugin's new panel state, then
 * publishes it to UI state on the main thread. The epoch passed in is compared with the current
 * request epoch, so results for a stale request are dropped. If the plugin throws, the state is
 * null: earlier items are kept and loading is cleared.
 */
package com.melrorio.xime.service

import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun XimeInputMethodService.applyToolPanelInput(
    pluginId: String,
    text: String,
    epoch: Long,
) {
    // Returns silently when the id is unknown or the plugin is not a ToolPlugin.
    val plugin = ExtensionManager.getPluginById(pluginId) as? ToolPlugin ?: return
    val newState = runCatching {
        plugin.onPanelInput(text)
        plugin.getPanelState("")
    }.getOrNull()
    withContext(Dispatchers.Main) {
        // Drop results for a panel that was closed or re-requested meanwhile.
        if (uiState.value.toolPanelRequestEpoch != epoch || !uiState.value.toolPanelVisible) return@withContext
        uiState.value = uiState.value.copy(
            toolPanelUiNodes = newState?.ui ?: uiState.value.toolPanelUiNodes,
            toolPanelItems = newState?.items ?: uiState.value.toolPanelItems,
            toolPanelLoading = newState?.loading ?: false,
        )
    }
}

internal suspend fun XimeInputMethodService.applyToolPanelAction(
    pluginId: String,
    actionId: String,
    epoch: Long,
) {
    val plugin = ExtensionManager.getPluginById(pluginId) as? ToolPlugin ?: return
    val newState = runCatching {
        plugin.onPanelAction(actionId)
        plugin.getPanelState("")
    }.getOrNull()
    withContext(Dispatchers.Main) {
        // Drop results for a panel that was closed or re-requested meanwhile.
        if (uiState.value.toolPanelRequestEpoch != epoch || !uiState.value.toolPanelVisible) return@withContext
        uiState.value = uiState.value.copy(
            toolPanelUiNodes = newState?.ui,
            toolPanelItems = newState?.items ?: uiState.value.toolPanelItems,
            toolPanelLoading = newState?.loading ?: false,
        )
        // In LIVE display, the live toolbar is retranslated after the state is replaced.
        if (uiState.value.toolPanelDisplay == "LIVE") {
            liveToolBar.retranslate()
        }
    }
}
