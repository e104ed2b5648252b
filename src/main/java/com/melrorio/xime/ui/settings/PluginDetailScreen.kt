/*
 * Renders the settings page for one plugin, choosing among a schema-driven form, a WebView showing
 * plugin-supplied HTML, or a form carrying an error or empty notice. The plugin instance comes
 * from ExtensionManager when that has one; otherwise the screen opens its own through
 * PluginManager and disposes it when leaving composition. The title comes from the matching entry
 * in the installed-plugin list, and without that entry only a blank header with a back action is
 * shown. A non-empty schema takes priority over HTML settings, which take priority over the
 * fallback form.
 */
package com.melrorio.xime.ui.settings

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.melrorio.xime.plugin.ExtensionManager
import com.melrorio.xime.plugin.core.api.EmojiPlugin
import com.melrorio.xime.plugin.core.api.IPluginEntryClass
import com.melrorio.xime.plugin.core.config.IPluginConfigurable
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.core.security.PluginErrorLog

/**
 * 插件设置内容。
 *
 * @param pluginId 目标插件 ID
 * @param onBack 返回回调
 */
@Composable
fun PluginSettingsContent(
    pluginId: String,
    onBack: () -> Unit,
) {
    val context = LocalContext.current

    // 优先从 ExtensionManager 获取已安装的插件实例，
    // 否则通过 PluginManager.openForSettings() 打开。
    // 仅在 pluginId 变化时才重新获取。
    val extPlugin = remember(pluginId) { ExtensionManager.getPluginById(pluginId) }
    // This is non-null only when extPlugin is null, so the dispose below never touches an instance
    // held by ExtensionManager.
    val openedPlugin: IPluginEntryClass? = remember(pluginId, extPlugin) {
        if (extPlugin == null) PluginManager.openForSettings(pluginId) else null
    }

    // 只释放由本页面自行打开的实例
    DisposableEffect(openedPlugin) {
        onDispose {
            // Keyed on openedPlugin, so when pluginId changes and a new instance is opened, the
            // previous one is disposed before the new effect starts.
            openedPlugin?.dispose()
        }
    }
    val installedPlugin = extPlugin ?: openedPlugin

    val info = remember(pluginId) {
        ExtensionManager.allInstalledPlugins.find { it.id == pluginId }
    }

    if (info == null) {
        Scaffold(topBar = { EmptyHeader(title = "", onBack = onBack) }) {}
        return
    }

    if (installedPlugin == null) {
        // The most recent recorded failure, if any, has its message appended to the load-failure
        // text.
        val lastError = PluginErrorLog.getLastError(pluginId)
        PluginConfigFormScreen(pluginId, NoSettings.INSTANCE, info.name, onBack = onBack,
            errorMessage = lastError?.let { "插件加载失败：${it.message}" } ?: "插件加载失败",
        )
        return
    }

    val schema = remember(installedPlugin) {
        // Remembered per instance, so the schema is not re-queried on every recomposition; any
        // Throwable falls back to an empty schema and the HTML or fallback branch is used.
        try {
            (installedPlugin as? IPluginConfigurable)?.getSettingsSchema() ?: emptyList()
        } catch (e: Throwable) {
            Log.e("PluginDetailScreen", "getSettingsSchema failed for $pluginId", e)
            emptyList()
        }
    }

    val needsWebView = installedPlugin is EmojiPlugin && installedPlugin.hasSettings()

    if (schema.isNotEmpty()) {
        // The cast cannot fail here, because the schema is only non-empty when the as? cast above
        // succeeded.
        PluginConfigFormScreen(pluginId, installedPlugin as IPluginConfigurable, info.name, schema, onBack = onBack)
    } else if (needsWebView) {
        Scaffold(
            topBar = { EmptyHeader(title = info.name, onBack = onBack) },
        ) { innerPadding ->
            AndroidView(
                factory = {
                    WebView(context).apply {
                        // The HTML is loaded once, when the view is created, with a null base URL
                        // and JavaScript enabled.
                        settings.javaScriptEnabled = true
                        webViewClient = WebViewClient()
                        loadDataWithBaseURL(null, (installedPlugin as EmojiPlugin).getSettingsHtml(), "text/html", "UTF-8", null)
                    }
                },
                modifier = Modifier.fillMaxSize().padding(innerPadding),
            )
        }
    } else {
        val configurable = installedPlugin as? IPluginConfigurable
        // These two IDs get no error text when they have neither a schema nor HTML settings, so
        // their form appears without the no-settings notice.
        val showEmpty = pluginId != "com.melrorio.xime.plugin.caption" &&
                pluginId != "com.melrorio.xime.plugin.japanese"
        PluginConfigFormScreen(pluginId, configurable ?: NoSettings.INSTANCE, info.name, onBack = onBack,
            errorMessage = if (showEmpty) "这个插件没有设置项" else null,
        )
    }
}
