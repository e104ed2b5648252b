package com.melrorio.xime.plugin.core.model

import com.melrorio.xime.plugin.core.runtime.installer.NetworkConfig
import java.io.File

/** An installed plugin as its manifest describes it, with where it lives and came from. */
data class PluginInfo(
    val id: String,
    val name: String,
    val versionName: String,
    val description: String = "",
    val author: String = "",
    val type: String = "tool",
    val entry: String = "main.lua",
    val icon: String? = null,
    val capabilities: PluginCapabilities? = null,
    val network: NetworkConfig? = null,
    val toolbarButtons: List<ToolbarButton> = emptyList(),
    val source: PluginSource = PluginSource.LOCAL,
    val trustLevel: TrustLevel = TrustLevel.UNTRUSTED,
    val dir: File? = null,
) {
    /** A toolbar button the plugin adds; [icon] is a file inside the package. */
    data class ToolbarButton(val id: String, val label: String, val icon: String?, val action: String)
}
