package com.melrorio.xime.plugin

import android.content.Context
import com.melrorio.xime.plugin.core.api.EmojiPlugin
import com.melrorio.xime.plugin.core.api.IPluginEntryClass
import com.melrorio.xime.plugin.core.api.PluginIcon
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.plugin.core.runtime.PluginManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** What the keyboard asks of plugins: the installed list, running instances by kind, icons and emoji packs. */
object ExtensionManager {
    private const val EMOJI_LIMIT = 500

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var collector: Job? = null

    private val _pluginEmojis = MutableStateFlow<List<Any?>>(emptyList())
    /** Emoji items of the enabled emoji packs, reloaded whenever the running plugins change. */
    val pluginEmojis: StateFlow<List<Any?>> = _pluginEmojis.asStateFlow()

    fun initialize(context: Context) {
        val app = context.applicationContext
        if (collector == null) collector = scope.launch { collectPluginInstances(app) }
    }

    /** Brings the running plugins in line with what is enabled. */
    fun reload(context: Context) {
        scope.launch { reloadPlugins() }
    }

    suspend fun loadEmojiDataFromPlugins(context: Context) {
        _pluginEmojis.value = getEmojisFromPlugins(context, EMOJI_LIMIT, null, null)
    }

    @get:JvmName("allInstalledPlugins")
    val allInstalledPlugins: List<PluginInfo> get() = PluginManager.allInstallPlugins

    fun getAllInstalledPlugins(): List<PluginInfo> = PluginManager.getAllInstallPlugins()

    fun getPluginById(pluginId: String): IPluginEntryClass? = PluginManager.pluginInstancesFlow.value[pluginId]

    fun getEnabledEmojiPlugins(context: Context): List<Pair<String, EmojiPlugin>> =
        enabled(context).filter { it.capabilities?.emoji != null }
            .mapNotNull { info -> (getPluginById(info.id) as? EmojiPlugin)?.let { info.id to it } }

    fun getEnabledAsrPlugins(context: Context): List<Pair<String, PluginInfo>> =
        enabled(context).filter { it.capabilities?.speech != null }.map { it.id to it }

    /** The image [icon] names inside the package of [plugin], when it is there. */
    fun extractToolbarButtonIcon(context: Context, pluginId: String, plugin: PluginInfo, icon: String?): PluginIcon? {
        val dir = plugin.dir ?: return null
        if (icon.isNullOrBlank() || plugin.id != pluginId) return null
        val file = File(dir, icon)
        return file.takeIf { it.isFile && it.canonicalPath.startsWith(dir.canonicalPath + File.separator) }?.let { PluginIcon(it) }
    }

    fun extractPluginManifestIcon(context: Context, plugin: PluginInfo): PluginIcon? =
        extractToolbarButtonIcon(context, plugin.id, plugin, plugin.icon)

    private fun enabled(context: Context): List<PluginInfo> =
        PluginManager.getAllInstallPlugins().filter { PluginEnablementStore.isEnabled(context, it.id) }
}
