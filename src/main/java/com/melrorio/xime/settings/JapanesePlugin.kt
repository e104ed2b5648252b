/*
 * Detects whether the bundled Japanese plugin is installed, installs and enables it, and mirrors
 * the "installed and enabled" state into a preference so that Japanese is added to or removed from
 * the language group only when that state flips. migrateOnce runs a one-time install check, then
 * sync, then a one-time handwriting pack request. sync and install both read and write the same
 * ACTIVE_KEY mirror.
 */
package com.melrorio.xime.settings

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.melrorio.xime.plugin.core.runtime.PluginManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 日语插件：探测插件是否已装，按插件开关把日语加入/移出语言组，以及一次性迁移。
 */
object JapanesePlugin {

    /**
     * SupervisorJob keeps one failed launch from cancelling later ones, and the launches from sync
     * are not awaited by their callers.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** 插件包是否探测为日语（`capabilities.japanese == true`）。 */
    fun installed(): Boolean = runCatching {
        val mgr = PluginManager
        // Answers false without querying while the manager is uninitialized, and runCatching also
        // turns any thrown error into false.
        if (!mgr.isInitialized) return@runCatching false
        mgr.getAllInstallPlugins()?.any { info ->
            info.id == PLUGIN_ID && info.capabilities?.japanese == true
        } ?: false
    }.getOrDefault(false)

    /**
     * 开关状态 =「已装 ∧ 已启用」，持久化到 [ACTIVE_KEY]。状态有变化时在后台对齐语言组：
     * 开则启用日语并请求日语手写包，关则把日语从语言组里移除。
     */
    fun sync(context: Context) {
        val appCtx = context.applicationContext ?: context
        val active = installed() && SettingsPreferences.isPluginEnabled(appCtx, PLUGIN_ID)
        val prefs = SettingsPreferences.getPrefsPublic(appCtx)
        val was = prefs.getBoolean(ACTIVE_KEY, false)
        // On a first call with no stored key, `was` defaults to false, so an inactive state only
        // writes false and launches nothing.
        if (was != active || !prefs.contains(ACTIVE_KEY)) {
            prefs.edit { putBoolean(ACTIVE_KEY, active) }
            if (was != active) {
                scope.launch {
                    runCatching {
                        val contains = LanguagePreferences.enabled(appCtx).contains(InputLanguage.JAPANESE)
                        if (active) {
                            if (!contains) {
                                LanguagePreferences.save(appCtx, InputLanguage.JAPANESE, true)
                            }
                            // The pack is requested on every off-to-on change, even when Japanese
                            // was already in the group.
                            JapanesePack.request(appCtx)
                        } else if (contains) {
                            LanguagePreferences.save(appCtx, InputLanguage.JAPANESE, false)
                        }
                    }.onFailure { Log.e("JapanesePlugin", "切换日语失败", it) }
                }
            }
        }
    }

    /**
     * 一次性迁移：未装插件但语言组里启用了日语时补装插件；随后按开关 [sync]；
     * 首次执行时若插件已激活，请求日语手写包。
     */
    suspend fun migrateOnce(context: Context) {
        val appCtx = context.applicationContext ?: context
        val prefs = SettingsPreferences.getPrefsPublic(appCtx)
        // The flag is written even if install fails and returns false, so the install attempt is
        // never retried.
        if (!prefs.getBoolean(MIGRATED_KEY, false)) {
            // 未装但语言组里启用了日语 → 补装插件
            if (!installed() && LanguagePreferences.enabled(appCtx).contains(InputLanguage.JAPANESE)) {
                install(appCtx)
            }
            prefs.edit { putBoolean(MIGRATED_KEY, true) }
        }
        // Runs on every call, not only on the first migration.
        sync(appCtx)

        if (!prefs.getBoolean(HANDWRITING_MIGRATED_KEY, false)) {
            // Set before the request, so a failed request is not repeated on later calls.
            prefs.edit { putBoolean(HANDWRITING_MIGRATED_KEY, true) }
            // Reads the value that sync just stored above.
            if (SettingsPreferences.getPrefsPublic(appCtx).getBoolean(ACTIVE_KEY, false)) {
                JapanesePack.request(appCtx)
            }
        }
    }

    /** 装随包目录里的日语插件并启用；已装则只补启用。失败时记日志并返回 false。 */
    suspend fun install(context: Context): Boolean = withContext(Dispatchers.IO) {
        val appCtx = context.applicationContext ?: context
        // The already-installed path only fixes the enabled flag and leaves any state alignment to
        // a later sync.
        if (installed()) {
            if (!SettingsPreferences.isPluginEnabled(appCtx, PLUGIN_ID)) {
                SettingsPreferences.setPluginEnabled(appCtx, PLUGIN_ID, true)
            }
            return@withContext true
        }
        try {
            val source = XimeIndexSource
            // first throws NoSuchElementException when the plugin is absent, which the catch below
            // turns into false.
            val entry = source.bundledPlugins(appCtx).plugins.first { it.id == PLUGIN_ID }
            val ver = entry.resolvedVersion()
                ?: throw IllegalStateException("随包目录里没有日语插件的版本")
            source.installMarketPlugin(appCtx, PLUGIN_ID, ver)
            if (!SettingsPreferences.isPluginEnabled(appCtx, PLUGIN_ID)) {
                SettingsPreferences.setPluginEnabled(appCtx, PLUGIN_ID, true)
            }
            // Called after enabling so the mirror and the language group follow the new state.
            sync(appCtx)
            true
        } catch (t: Throwable) {
            Log.e("JapanesePlugin", "装日语插件失败", t)
            false
        }
    }

    private const val PLUGIN_ID = "com.melrorio.xime.plugin.japanese"

    private const val MIGRATED_KEY = "japanese_plugin_migrated"

    /** 日语手写包一次性迁移标志。 */
    private const val HANDWRITING_MIGRATED_KEY = "japanese_handwriting_migrated"

    /** 镜像键：上次同步时的插件开关状态（已装 ∧ 已启用）。 */
    private const val ACTIVE_KEY = "japanese_plugin_active"

}
