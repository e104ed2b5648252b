package com.melrorio.xime.keyboard

import com.melrorio.xime.plugin.core.api.PluginIcon

/**
 * Sealed, so a `when` over toolbar items must cover every case; Plugin is the only one.
 */
sealed class ToolbarButtonItem {
    abstract val id: String
    abstract val label: String

    data class Plugin(
        override val id: String,
        override val label: String,
        val icon: PluginIcon?,
        val pluginId: String,
        val action: String
    ) : ToolbarButtonItem()
}
