package com.melrorio.xime.settings

/** A market plugin with the local compatibility verdict and the installed version, if any. */
data class MarketPluginItem(
    val plugin: MarketPlugin,
    val compatible: Boolean,
    val minAppVersion: String,
    val installed: Boolean,
    val installedVersion: String?,
)
