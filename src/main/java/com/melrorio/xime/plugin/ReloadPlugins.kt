/*
 * Suspends while the plugin manager loads the enabled plugins again.
 */
package com.melrorio.xime.plugin

import com.melrorio.xime.plugin.core.runtime.PluginManager

internal suspend fun reloadPlugins() {
        PluginManager.loadEnabledPlugins()
    }
