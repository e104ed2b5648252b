/*
 * Suspends while collecting plugin instance maps, reloading plugin emoji data on each emission.
 */
package com.melrorio.xime.plugin

import android.content.Context

import com.melrorio.xime.plugin.core.runtime.PluginManager

internal suspend fun collectPluginInstances(context: Context) {
        PluginManager.pluginInstancesFlow.collect(InitializeCollector(context))
    }
