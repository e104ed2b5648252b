/*
 * Bridges the keyboard to an optional caption plugin. It checks whether that plugin is installed
 * with caption capability, and it keeps the tile and call-caption service components, plus a
 * stored "caption_plugin_active" flag, in step with that check. When the plugin is active it also
 * adds the toolbar button. install and migrateOnce both finish by calling sync, so the component
 * states follow any install or enable change they make. toggle acts on the state shared through
 * CaptionFloat (page, controller, service): it ends whichever caption session is live, or else
 * opens CaptionActivity.
 */
package com.melrorio.xime.ui.caption

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.edit

import com.melrorio.xime.keyboard.ToolbarButton
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.settings.XimeIndexSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 字幕插件桥接门面。
 * 本类只保留四件事:
 *   1. [installed] —— 字幕插件是否已安装并声明字幕能力。
 *   2. [sync] —— 按插件激活态启停快速设置图块 / 通话字幕服务组件,记录激活态,并把「字幕」按钮
 *      种进用户已安装按钮。
 *   3. [install] —— 装随包目录里的字幕插件(快速设置要打开桌面「字幕」图标时)。
 *   4. [migrateOnce] —— 一次性:清理旧 `caption_mode` prefs 等残留状态。
 *   5. [toggle] —— 工具栏「字幕」按钮:开或关字幕。
 */
object CaptionPlugin {

    private const val CAPTION_PLUGIN_ID = "com.melrorio.xime.plugin.caption"

    /** 插件「字幕」工具栏按钮 ID。 */
    @JvmField
    val BUTTON_ID: String = ToolbarButton.CAPTION.id

    /** 字幕插件是否已安装并声明字幕能力。 */
    @JvmStatic
    fun installed(): Boolean =
        try {
            // isInitialized is checked first, so the installed list is never queried before the
            // manager is ready. A plugin with the right id but null capabilities, or caption not
            // true, counts as not installed.
            PluginManager.isInitialized && PluginManager.getAllInstallPlugins()
                .any { it.id == CAPTION_PLUGIN_ID && it.capabilities?.caption == true }
        } catch (e: Throwable) {
            // Because the catch covers any Throwable, callers such as sync treat a failing query
            // as an inactive plugin.
            false // 查询失败:视作未安装
        }

    /**
     * 安装态变化后联动:按插件激活态启停快速设置「字幕」图块与通话字幕服务组件,并记录激活态;
     * 激活时把「字幕」按钮种进用户已安装按钮,由激活转为未激活时关闭桌面图标。幂等。
     */
    @JvmStatic
    fun sync(context: Context) {
        val ctx = context.applicationContext ?: context
        // Active needs both installation and the user's enable switch, so a plugin that is
        // installed but switched off counts as inactive.
        val captionActive = installed() && SettingsPreferences.isPluginEnabled(ctx, CAPTION_PLUGIN_ID)
        val prefs = SettingsPreferences.getPrefsPublic(ctx)
        // When the key is absent, as on the first sync, prevActive reads false.
        val prevActive = prefs.getBoolean("caption_plugin_active", false)
        // The flag is written only on a change or when the key was never stored, so the first sync
        // records false explicitly.
        if (prevActive != captionActive || !prefs.contains("caption_plugin_active")) {
            prefs.edit { putBoolean("caption_plugin_active", captionActive) }
        }
        // DEFAULT puts each component back to its manifest-declared state instead of forcing it
        // on.
        val state = if (captionActive) {
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        val pm = ctx.packageManager
        for (cls in listOf(CaptionTileService::class.java, CallCaptionService::class.java)) {
            val comp = ComponentName(ctx, cls)
            try {
                // Comparing first means repeated syncs make no package manager writes, and
                // DONT_KILL_APP keeps the process alive during the change.
                if (pm.getComponentEnabledSetting(comp) != state) {
                    pm.setComponentEnabledSetting(comp, state, PackageManager.DONT_KILL_APP)
                }
            } catch (e: Throwable) {
                // A failure on one component is logged and the loop moves on to the next
                // component.
                Log.w("CaptionPlugin", "切换 ${cls.simpleName} 失败", e)
            }
        }
        if (captionActive) {
            // This runs on every active sync, not only when the state turns active.
            SettingsPreferences.placeNewPluginButtons(ctx, listOf(BUTTON_ID))
        } else if (prevActive) {
            // 仅「插件真被禁用」(prevActive=true→false)时才关闭桌面图标。
            // 插件从未激活过 (prevActive=false) → 什么都不做。
            try {
                CaptionLauncherIcon.setEnabled(ctx, false)
            } catch (e: Throwable) {
                // 忽略失败
            }
        }
    }

    /**
     * 工具栏「字幕」按钮:字幕页开着或悬浮条托管着控制器时结束字幕,否则打开字幕页。
     */
    @JvmStatic
    fun toggle(context: Context) {
        // Both values are read once up front; when a page and a floating controller both exist,
        // the page branch wins.
        val page = CaptionFloat.page
        val floating = CaptionFloat.controller
        when {
            page != null -> {
                // The page's onDestroy ends its controller, the one the float holds too.
                CaptionFloat.controller = null
                CaptionFloat.service?.let { service -> service.main.post { service.applyState() } }
                page.exitRequested = true
                page.finish()
            }
            floating != null -> {
                // The controller is detached before it exits and before applyState is posted, so
                // the service finds controller null when it reapplies state.
                CaptionFloat.controller = null
                floating.exit()
                floating.io.shutdown()
                CaptionFloat.service?.let { service -> service.main.post { service.applyState() } }
            }
            else -> context.startActivity(
                Intent(context, CaptionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    /** 装随包目录里的字幕插件并启用；已装则只补启用。失败时记日志并返回 false。 */
    suspend fun install(context: Context): Boolean = withContext(Dispatchers.IO) {
        val ctx = context.applicationContext ?: context
        // On the already-installed path the method only turns on the enable switch and returns
        // true; it does not call sync.
        if (installed()) {
            if (!SettingsPreferences.isPluginEnabled(ctx, CAPTION_PLUGIN_ID)) {
                SettingsPreferences.setPluginEnabled(ctx, CAPTION_PLUGIN_ID, true)
            }
            return@withContext true
        }
        try {
            // A missing entry or version throws; the catch below turns it into false.
            val entry = XimeIndexSource.bundledPlugins(ctx).plugins.first { it.id == CAPTION_PLUGIN_ID }
            val ver = entry.resolvedVersion() ?: throw IllegalStateException("随包目录里没有字幕插件的版本")
            // After installing, the plugin is enabled and then synced, so the components and the
            // button follow the new state.
            XimeIndexSource.installMarketPlugin(ctx, CAPTION_PLUGIN_ID, ver)
            if (!SettingsPreferences.isPluginEnabled(ctx, CAPTION_PLUGIN_ID)) {
                SettingsPreferences.setPluginEnabled(ctx, CAPTION_PLUGIN_ID, true)
            }
            sync(ctx)
            true
        } catch (t: Throwable) {
            // Every failure in the try block, including the missing entry or version, is logged
            // here and reported as false.
            Log.e("CaptionPlugin", "装字幕插件失败", t)
            false
        }
    }

    /**
     * 一次性迁移:插件未安装且存在旧字幕残留时,在 IO 线程清理残留;随后记录已迁移并 [sync]。
     */
    suspend fun migrateOnce(context: Context) {
        val ctx = context.applicationContext ?: context
        val prefs = SettingsPreferences.getPrefsPublic(ctx)
        // This flag limits the cleanup to one run, while sync still runs on every call.
        if (!prefs.getBoolean("caption_plugin_migrated", false)) {
            // An installed plugin means there is nothing to clean up, so only the flag is set.
            if (installed()) {
                prefs.edit { putBoolean("caption_plugin_migrated", true) }
            } else {
                // 旧 caption_mode prefs、桌面图标、悬浮窗开关、工具栏「字幕」按钮任一残留
                val hadResiduals =
                    ctx.getSharedPreferences("caption_mode", Context.MODE_PRIVATE).all.isNotEmpty() ||
                        runCatching { CaptionLauncherIcon.isEnabled(ctx) }.getOrDefault(false) ||
                        runCatching { CaptionFloat.isEnabled(ctx) }.getOrDefault(false) ||
                        BUTTON_ID in SettingsPreferences.getToolbarButtons(ctx)
                // A probe that throws counts as no residual, because runCatching falls back to
                // false.
                if (hadResiduals) {
                    // Only the clearing and the icon disabling move to IO; commit = true writes
                    // synchronously on that thread.
                    withContext(Dispatchers.IO) {
                        // 清理旧字幕残留
                        ctx.getSharedPreferences("caption_mode", Context.MODE_PRIVATE)
                            .edit(commit = true) { clear() }
                        runCatching { CaptionLauncherIcon.setEnabled(ctx, false) }
                    }
                }
                // The flag is set whether or not any residuals were found.
                prefs.edit { putBoolean("caption_plugin_migrated", true) }
            }
        }
        sync(ctx)
    }
}
