/*
 * Applies a tool plugin's panel state to the UI state, unless the panel has closed or a newer
 * request has replaced it. It may also copy the plugin's input text into the panel field, and it
 * runs any start action afterwards.
 */
package com.melrorio.xime.service

import android.widget.EditText
import com.melrorio.xime.plugin.core.api.ToolPanelState
import com.melrorio.xime.plugin.core.api.ToolResult

internal fun applyToolPanelState(
    service: XimeInputMethodService,
    epoch: Long,
    contextText: String,
    pluginState: ToolPanelState,
    result: ToolResult,
    startAction: String?
) {
    val state = service.uiState.value
    // Opening or closing the panel bumps the epoch, so a mismatch means this answer is stale.
    if (state.toolPanelRequestEpoch != epoch || !state.toolPanelVisible) return
    val editText: EditText? = com.melrorio.xime.util.editText
    // The plugin's text is used only if the field still holds the request's text. For example, a
    // field holding "ab" against a context of "a" keeps the old prefill.
    val inputMatches = editText == null || editText.text?.toString() == contextText
    val selectedPrefill = pluginState.inputText.takeIf { it.isNotBlank() && inputMatches }
        ?: state.toolPanelPrefillText
    service.uiState.value = state.copy(
        toolPanelItems = pluginState.items,
        toolPanelUiNodes = pluginState.ui,
        toolPanelPrefillText = selectedPrefill,
        // The plugin has answered: the panel loads only while the plugin says it does.
        toolPanelLoading = pluginState.loading,
    )
    // PASSIVE results never rewrite the field, and text that is already equal is left alone.
    if (result != ToolResult.PASSIVE && inputMatches && editText != null && selectedPrefill != contextText) {
        editText.setText(selectedPrefill)
        editText.setSelection(selectedPrefill.length)
    }
    startAction?.let { service.dispatchToolPanelAction(it) }
}
