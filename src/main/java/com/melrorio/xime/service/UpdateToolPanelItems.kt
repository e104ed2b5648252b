/*
 * Applies results only when their epoch matches the latest request, so a superseded generation
 * cannot overwrite newer items.
 */
package com.melrorio.xime.service

import com.melrorio.xime.plugin.core.api.PluginResultItem

internal fun XimeInputMethodService.updateToolPanelItems(epoch: Long, selectedItems: List<PluginResultItem>, generating: Boolean) {
    if (uiState.value.toolPanelRequestEpoch == epoch) uiState.value = uiState.value.copy(toolPanelItems = selectedItems, toolPanelLoading = generating)
}
