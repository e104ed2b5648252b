/*
 * Ignores the emitted plugin map and, on every emission, has the extension manager reload emoji
 * data with the stored context.
 */
package com.melrorio.xime.plugin

import android.content.Context

import com.melrorio.xime.plugin.core.api.IPluginEntryClass

import kotlinx.coroutines.flow.FlowCollector

internal class InitializeCollector(private val context: Context) : FlowCollector<Map<String, IPluginEntryClass>> {
        override suspend fun emit(value: Map<String, IPluginEntryClass>) {
            ExtensionManager.loadEmojiDataFromPlugins(context)
        }
    }
