/*
 * Shows the installed plugins with their enabled flags and keeps the plugin runtime in line with
 * those flags. Each refresh asks PluginManager to load the enabled plugins, then reads the full
 * installed list and derives enabledIds from PluginEnablementStore. A switch writes the store
 * first, updates the screen at once and then refreshes.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.plugin.core.runtime.PluginManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The installed plugins and their on/off switches; turning one on starts it, off stops it. */
class PluginsSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val context: Context = application.applicationContext

    private val state = MutableStateFlow(PluginsUiState())

    val uiState: StateFlow<PluginsUiState> = state.asStateFlow()

    private val refreshLock = Mutex()

    init {
        refresh()
    }

    /** Re-reads what is installed and brings the running plugins in line with the switches. */
    fun refresh() {
        // Refreshes run on IO one at a time under the mutex, so two quick switches can't
        // interleave their loads or publish out of order.
        viewModelScope.launch(Dispatchers.IO) { refreshLock.withLock {
            try {
                PluginManager.loadEnabledPlugins()
                val plugins = PluginManager.getAllInstallPlugins()
                // Replaces the whole state, which also clears an earlier errorMsg.
                state.value = PluginsUiState(
                    isLoading = false,
                    extensions = plugins,
                    enabledIds = plugins.filter { PluginEnablementStore.isEnabled(context, it.id) }.map { it.id }.toSet(),
                )
            } catch (e: Exception) {
                // The previous plugin list stays on screen with the error beside it.
                state.update { it.copy(isLoading = false, errorMsg = e.message ?: e.javaClass.simpleName) }
            }
        } }
    }

    fun setEnabled(plugin: PluginInfo, enabled: Boolean) {
        PluginEnablementStore.setEnabled(context, plugin.id, enabled)
        // Shown at once; refresh then starts or stops the plugin.
        state.update { s -> s.copy(enabledIds = if (enabled) s.enabledIds + plugin.id else s.enabledIds - plugin.id) }
        refresh()
    }
}
