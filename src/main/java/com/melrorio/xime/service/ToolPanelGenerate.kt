package com.melrorio.xime.service

import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.ToolPlugin
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Asks the tool plugin to generate for [inputText], then polls its panel state until loading
 * finishes or the panel is closed, and finally reports the end of the run on the main thread.
 */
internal suspend fun XimeInputMethodService.triggerToolPanelGenerate(
    pluginId: String,
    inputText: String,
    epoch: Long,
    epochStartTime: Long
) {
    // A missing or non-tool plugin ends polling at once.
    val plugin = ExtensionManager.getPluginById(pluginId) as? ToolPlugin
    try {
        plugin?.onPanelInput(inputText)
        plugin?.onPanelAction("generate")

        while (true) {
            if (!uiState.value.toolPanelVisible) {
                break
            }

            val state = plugin?.getPanelState(inputText) ?: break
            val (items, isGenerating) = state.items to state.loading
            withContext(Dispatchers.Main) {
                // A newer run changes toolPanelGenerationId, so an older run stops writing candidates
                // but keeps polling until loading ends.
                if (toolPanelGenerationId == epoch && uiState.value.toolPanelVisible) {
                    updateToolPanelItems(epoch, items, isGenerating)
                }
            }
            if (!isGenerating) {
                break
            }
            delay(200)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w("XimeToolPanel", "Tool plugin failed during generate", e)
    }

    // Runs after every exit from the loop, including a closed panel, missing plugin or plugin error.
    withContext(Dispatchers.Main) {
        finishToolPanelGenerate(pluginId, epochStartTime)
    }
}
