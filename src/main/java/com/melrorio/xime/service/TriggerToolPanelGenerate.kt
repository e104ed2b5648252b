package com.melrorio.xime.service

import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun triggerToolPanelGenerate(
    service: XimeInputMethodService,
    pluginId: String,
    inputText: String,
    epoch: Long,
    epochStartTime: Long,
) {
    // A missing or non-tool plugin skips the polling loop, but the finish step below still runs.
    val plugin = ExtensionManager.getPluginById(pluginId) as? ToolPlugin
    try {
        plugin?.onPanelInput(inputText)
        plugin?.onPanelAction("generate")

        // Poll the panel state while it is still loading and the panel stays visible.
        while (service.uiState.value.toolPanelVisible && plugin != null) {
            val panelState = plugin.getPanelState(inputText) ?: break
            val items = panelState.items
            val loading = panelState.loading
            withContext(Dispatchers.Main) {
                service.updateToolPanelItems(epoch, items, loading)
            }
            if (!loading) break
            // Re-poll every 200 ms until a state reports not loading, the panel is hidden, or no state
            // is returned.
            delay(200)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("XimeToolPanel", "Tool plugin failed during generate", e)
    }

    // Runs on every exit path, a plugin error included, so the panel is always finalized.
    withContext(Dispatchers.Main) {
        service.finishToolPanelGenerate(pluginId, epochStartTime)
    }
}
