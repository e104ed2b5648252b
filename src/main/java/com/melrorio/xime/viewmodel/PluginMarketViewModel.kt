/*
 * Holds the plugin market page's state in one MutableStateFlow and exposes it read-only to the UI.
 * Construction starts a refresh: the index loads in a coroutine, then showCatalog builds the cards
 * and clears the refreshing flag. install downloads on the IO dispatcher, re-reads installed
 * versions, then clears installing and sets the message.
 */
package com.melrorio.xime.viewmodel

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.settings.MarketPluginItem
import com.melrorio.xime.settings.PluginVersion
import com.melrorio.xime.settings.PluginsDirectIndex
import com.melrorio.xime.settings.XimeIndexParser
import com.melrorio.xime.settings.XimeIndexSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PluginMarketViewModel(application: Application) : AndroidViewModel(application) {
    private val context: Context = application.applicationContext

    val state = MutableStateFlow(PluginMarketState(
        plugins = emptyList(),
        source = "",
        refreshing = false,
        installing = null,
        message = null,
    ))

    val uiState: StateFlow<PluginMarketState> = state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // A call made while a load is in flight returns at once; only showCatalog resets the flag.
        if (state.value.refreshing) return
        state.update { it.copy(refreshing = true) }

        viewModelScope.launch {
            // The pair gives the label stored as source and the index whose plugins are shown.
            val (source, index) = XimeIndexSource.load(context)
            showCatalog(source, index)
        }
    }

    fun refreshInstalled() {
        // Only the installed flag and version are rebuilt; the card list and compatibility stay as
        // last shown.
        val versions = installedVersions()
        state.update { s ->
            s.copy(
                plugins = s.plugins.map { item ->
                    MarketPluginItem(
                        item.plugin,
                        item.compatible,
                        item.minAppVersion,
                        versions.containsKey(item.plugin.id),
                        versions[item.plugin.id],
                    )
                },
            )
        }
    }

    /**
     * Installs [version] of [item]'s plugin from the store (the card has marked it installing);
     * why it failed, such as a package failing its checksum, becomes the page's message.
     */
    suspend fun install(item: MarketPluginItem, version: PluginVersion) {
        // Clears any earlier message first, so an old error is not shown while this install runs.
        state.update { it.copy(message = null) }
        val message = try {
            withContext(Dispatchers.IO) { XimeIndexSource.installMarketPlugin(context, item.plugin.id, version) }
            null
        } catch (e: Exception) {
            // Uses a fixed failure text when the exception has no message.
            e.message ?: "安装失败"
        }
        // Runs after both success and failure, so the cards show what is installed now.
        refreshInstalled()
        state.update { it.copy(installing = null, message = message) }
    }

    /** 去重、过滤空 ID 与已下架插件后展示目录，并结束刷新状态 */
    private fun showCatalog(source: String, index: PluginsDirectIndex) {
        val versions = installedVersions()
        // distinctBy keeps the first entry for each id: two entries with id a leave only the
        // first.
        val items = index.plugins
            .distinctBy { it.id }
            .filter { it.id.isNotBlank() && it.id !in XimeIndexSource.RETIRED_PLUGIN_IDS }
            .map { plugin ->
                val installedVersion = versions[plugin.id]
                // Compatibility is checked against a fixed app version string. An entry counts as
                // installed only when its installed version is non-null.
                MarketPluginItem(
                    plugin,
                    XimeIndexParser.isCompatible("1.15.108", plugin.appVersion),
                    XimeIndexParser.minAppVersionLabel(plugin.appVersion),
                    installedVersion != null,
                    installedVersion,
                )
            }
        state.update { it.copy(plugins = items, source = source, refreshing = false) }
    }

    companion object {
        /**
         * Maps each installed plugin id to its version name; if an id repeats, the last entry
         * wins.
         */
        private fun installedVersions(): Map<String, String?> {
            return PluginManager.allInstallPlugins.associate { meta ->
                meta.id to meta.versionName
            }
        }
    }
}
