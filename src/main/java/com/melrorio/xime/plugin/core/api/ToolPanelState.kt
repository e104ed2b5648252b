/*
 * Immutable snapshot of a tool panel's input text, result items, loading flag and optional UI
 * nodes.
 */
package com.melrorio.xime.plugin.core.api

import com.melrorio.xime.plugin.core.config.UiNode

data class ToolPanelState(
    val inputText: String = "",
    val items: List<PluginResultItem> = emptyList(),
    val loading: Boolean = false,
    val ui: List<UiNode>? = null,
)
