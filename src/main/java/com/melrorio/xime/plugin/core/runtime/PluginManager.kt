package com.melrorio.xime.plugin.core.runtime

import android.content.Context
import android.util.Log
import com.melrorio.xime.plugin.core.api.IPluginEntryClass
import com.melrorio.xime.plugin.core.config.PluginConfigStore
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.lua.ClipboardHostApi
import com.melrorio.xime.plugin.core.lua.LuaScriptRuntime
import com.melrorio.xime.plugin.core.lua.OfflineTranslateHostApi
import com.melrorio.xime.plugin.core.lua.QuickSendHostApi
import com.melrorio.xime.plugin.core.lua.crypto.CryptoHostApi
import com.melrorio.xime.plugin.core.lua.http.HttpHostApi
import com.melrorio.xime.plugin.core.lua.http.SseHostApi
import com.melrorio.xime.plugin.core.lua.ws.WsHostApi
import com.melrorio.xime.plugin.core.model.PluginInfo
import com.melrorio.xime.plugin.core.runtime.installer.InstallerManager
import com.melrorio.xime.plugin.core.security.PluginErrorLog
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The installed plugins (`filesDir/plugins`) and the running instance of each enabled one. The
 * host APIs a plugin gets are made by the factories the application sets before [initialize].
 */
object PluginManager {
    private const val TAG = "PluginManager"

    var configStoreFactory: ((String) -> PluginConfigStore)? = null
    var wsHostApiFactory: ((String) -> WsHostApi)? = null
    var httpHostApiFactory: ((String) -> HttpHostApi)? = null
    var sseHostApiFactory: ((String) -> SseHostApi)? = null
    var cryptoHostApiFactory: ((String) -> CryptoHostApi)? = null
    var quickSendHostApiFactory: ((String) -> QuickSendHostApi)? = null
    var clipboardHostApiFactory: ((String) -> ClipboardHostApi)? = null
    var offlineTranslateHostApiFactory: ((String) -> OfflineTranslateHostApi)? = null

    @Volatile var isInitialized = false
        private set

    lateinit var installerManager: InstallerManager
        private set

    private lateinit var app: Context
    private var onChanged: () -> Unit = {}
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lock = Any()

    private val installed = MutableStateFlow<List<PluginInfo>>(emptyList())
    private val instances = MutableStateFlow<Map<String, IPluginEntryClass>>(emptyMap())

    /** The running instances by plugin id; a new map is emitted whenever one starts or stops. */
    @get:JvmName("pluginInstancesFlow")
    val pluginInstancesFlow: StateFlow<Map<String, IPluginEntryClass>> = instances.asStateFlow()

    fun getPluginInstancesFlow(): StateFlow<Map<String, IPluginEntryClass>> = pluginInstancesFlow

    @get:JvmName("allInstallPlugins")
    val allInstallPlugins: List<PluginInfo> get() = installed.value

    fun getAllInstallPlugins(): List<PluginInfo> = installed.value

    /** Reads what is installed and starts the enabled plugins in the background; [onChanged] runs after each change. */
    fun initialize(context: Context, onChanged: () -> Unit) {
        app = context.applicationContext
        this.onChanged = onChanged
        installerManager = InstallerManager(File(app.filesDir, "plugins"))
        installed.value = installerManager.installedPlugins()
        isInitialized = true
        scope.launch { loadEnabledPlugins() }
    }

    /** Brings the running set in line with what is installed and enabled. */
    suspend fun loadEnabledPlugins() {
        if (!isInitialized) return
        synchronized(lock) {
            installed.value = installerManager.installedPlugins()
            val wanted = installed.value.filter { PluginEnablementStore.isEnabled(app, it.id) }.map { it.id }.toSet()
            instances.value.keys.filter { it !in wanted }.forEach { stop(it) }
            wanted.filter { it !in instances.value }.forEach { start(it) }
        }
        onChanged()
    }

    /** Starts [pluginId] if it is installed and not running. */
    fun launchPlugin(pluginId: String): IPluginEntryClass? {
        val plugin = synchronized(lock) { instances.value[pluginId] ?: start(pluginId) }
        onChanged()
        return plugin
    }

    /** After an update, re-reads the package and restarts [pluginId] if it was running. */
    fun reloadIfRunning(pluginId: String) {
        synchronized(lock) {
            installed.value = installerManager.installedPlugins()
            if (pluginId in instances.value) {
                stop(pluginId)
                start(pluginId)
            }
        }
        onChanged()
    }

    /** Stops and removes [pluginId]. */
    fun uninstallPlugin(pluginId: String): Boolean {
        val removed = synchronized(lock) {
            stop(pluginId)
            installerManager.uninstallPlugin(pluginId).also { installed.value = installerManager.installedPlugins() }
        }
        onChanged()
        return removed
    }

    /** A separate instance for a settings page, for a plugin that is not running; the caller disposes it. */
    fun openForSettings(pluginId: String): IPluginEntryClass? =
        installed.value.firstOrNull { it.id == pluginId }?.let { open(it) }

    private fun start(pluginId: String): IPluginEntryClass? {
        val info = installed.value.firstOrNull { it.id == pluginId } ?: return null
        val plugin = open(info) ?: return null
        instances.value = instances.value + (pluginId to plugin)
        return plugin
    }

    private fun stop(pluginId: String) {
        val plugin = instances.value[pluginId] ?: return
        instances.value = instances.value - pluginId
        runCatching { plugin.dispose() }
    }

    private fun open(info: PluginInfo): IPluginEntryClass? = try {
        val script = File(info.dir, info.entry).readText()
        val id = info.id
        val caps = info.capabilities
        LuaScriptRuntime(
            info, script,
            LuaScriptRuntime.HostApis(
                config = configStoreFactory?.invoke(id),
                http = httpHostApiFactory?.invoke(id),
                sse = sseHostApiFactory?.invoke(id),
                ws = wsHostApiFactory?.invoke(id),
                crypto = cryptoHostApiFactory?.invoke(id),
                clipboard = if (caps?.clipboardRead == true) clipboardHostApiFactory?.invoke(id) else null,
                quickSend = if (caps?.quickSendRead == true) quickSendHostApiFactory?.invoke(id) else null,
                translate = if (caps?.offlineTranslate == true) offlineTranslateHostApiFactory?.invoke(id) else null,
            ),
        )
    } catch (e: Exception) {
        Log.w(TAG, "${info.id} failed to start: ${e.message}")
        PluginErrorLog.record(info.id, e.message ?: e.javaClass.simpleName)
        null
    }
}
