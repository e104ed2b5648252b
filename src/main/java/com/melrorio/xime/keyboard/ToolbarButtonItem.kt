package com.melrorio.xime.keyboard

import com.melrorio.xime.plugin.core.api.PluginIcon

/**
 * Sealed, so a `when` over toolbar items must cover every case: Builtin and Plugin.
 */
sealed class ToolbarButtonItem {
    abstract val id: String
    abstract val label: String

    data class Builtin(val button: ToolbarButton) : ToolbarButtonItem() {
        override val id: String get() = button.id
        override val label: String get() = button.label
    }

    data class Plugin(
        override val id: String,
        override val label: String,
        val icon: PluginIcon?,
        val pluginId: String,
        val action: String
    ) : ToolbarButtonItem()
}
