/*
 * Tool plugin contract: getPanelState builds the panel for the given input text, while the input,
 * action and item-click callbacks do nothing unless overridden.
 */
package com.melrorio.xime.plugin.core.api

import com.melrorio.xime.plugin.core.config.IPluginConfigurable

interface ToolPlugin : IPluginEntryClass, IPluginConfigurable {
    fun getPanelState(inputText: String): ToolPanelState

    fun onPanelInput(text: String) {}
    fun onPanelAction(actionId: String) {}
    fun onPanelItemClick(itemId: String) {}
}
