/*
 * Runs background jobs: logs a heap description after five seconds, ignoring any failure, fetches
 * tool-panel quick options for a plugin, and switches schema once input is ready.
 */
package com.melrorio.xime.service

import com.melrorio.xime.util.FileLogger
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

private suspend fun XimeInputMethodService.inventoryLogAfterDelay() {
    delay(5_000)
    runCatching {
        FileLogger.w("InputInventory", HeapAnalyzer.describe(this))
    }
}

private suspend fun XimeInputMethodService.quickOptionsFor(pluginId: String) =
    toolPanelQuickOptions(pluginId)

private suspend fun XimeInputMethodService.switchSchemaWhenReady(schemaId: String) {
    // Gives up if readiness takes over 60 seconds or the input view is no longer shown.
    if (withTimeoutOrNull(60_000) { ready(deploymentRevision = null) } == null || !isInputViewShown) return
    // Blank ids, the current schema and ASCII mode all skip the switch.
    if (schemaId.isBlank() || schemaId == uiState.value.currentSchemaId || uiState.value.isAsciiMode) return
    schemaController.switchSchema(schemaId)
}
