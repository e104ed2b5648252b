/*
 * Installs one version of a market plugin by filling a temporary cache file with a checked
 * package, handing it to the installer and then settling enablement and toolbar buttons. Each
 * download entry is tried in order. A bundled asset with a matching sha256 is copied first;
 * otherwise mirror candidates are fetched over HTTPS until one copies. The installer is told the
 * expected id and version. A new tool plugin, or one with no stored choice, is then enabled and
 * launched.
 */
package com.melrorio.xime.settings

import android.content.Context
import com.melrorio.xime.plugin.core.config.PluginEnablementStore
import com.melrorio.xime.plugin.core.model.PluginSource
import com.melrorio.xime.plugin.core.runtime.PluginManager
import com.melrorio.xime.plugin.core.runtime.installer.InstallerManager
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.regex.Pattern

internal suspend fun installMarketPlugin(
    context: Context,
    version: PluginVersion,
    pluginId: String
): Boolean? {
    val temp = File.createTempFile("market-", ".xipk", context.cacheDir)
    try {
        // Read before installing so that a reinstall can be told apart from a first install
        // further down.
        val wasInstalled = PluginManager.getAllInstallPlugins().any { it.id == pluginId }
        val bundledPlugin = XimeIndexSource.bundledPlugins(context)
            .plugins.firstOrNull { it.id == pluginId }
        val bundledUrls = bundledPlugin?.versions
            ?.firstOrNull { it.version == version.version }
            ?.downloadUrls ?: emptyList()
        var lastMessage = "没有可校验的下载地址"
        // 每条下载地址优先使用自带的 sha256，为空时回退到版本的 sha256。
        val installed = version.downloadUrls.any { item ->
            val sha256 = item.sha256?.takeIf { it.isNotBlank() } ?: version.sha256
            // An entry whose digest is not exactly 64 hex characters is skipped and leaves
            // lastMessage unchanged. If every entry is skipped, the initial message is the one
            // raised.
            if (!Pattern.compile("[a-fA-F0-9]{64}").matcher(sha256).matches()) return@any false
            try {
                val matchingAssetUrl = bundledUrls
                    .firstOrNull { it.sha256.equals(sha256, ignoreCase = true) }
                if (matchingAssetUrl != null) {
                    val assetName = matchingAssetUrl.url.substringAfterLast('/', matchingAssetUrl.url)
                    context.assets.open("plugin-market/packages/$assetName").use { input ->
                        XimeIndexSource.copyPlugin(temp, input, sha256)
                    }
                    return@any true
                }

                var lastError: Exception? = null
                val downloaded = StoreMirrors.fileCandidates(context, item.url, sha256)
                    .any { fileUrl ->
                        try {
                            val request = Request.Builder().url(fileUrl).build()
                            // A non-HTTPS candidate throws here before any request is made, and it
                            // counts like a failed download.
                            require(request.url.isHttps) { "插件包需要 HTTPS 下载地址" }
                            XimeIndexSource.client.newCall(request).execute().use { response ->
                                if (!response.isSuccessful) error("下载失败(HTTP ${response.code})")
                                val body = response.body ?: throw IOException("下载内容为空")
                                body.byteStream().use { input ->
                                    XimeIndexSource.copyPlugin(temp, input, sha256)
                                }
                            }
                            true
                        } catch (fetchError: Exception) {
                            // Only the last candidate's error survives. It is rethrown below so
                            // that the outer catch records its message.
                            lastError = fetchError
                            false
                        }
                    }
                if (!downloaded) throw lastError ?: IOException("下载失败")
                true
            } catch (fetchError: Exception) {
                // lastMessage ends up holding the message of the last entry that failed.
                lastMessage = fetchError.message ?: "下载失败"
                false
            }
        }
        if (!installed) error(lastMessage)
            when (
                val result = PluginManager.installerManager.installPlugin(
                    chunked = temp,
                    isImportPlugin = true,
                    source = PluginSource.REMOTE,
                    expectedPluginId = pluginId,
                    expectedVersion = version.version
                )
            ) {
                is InstallerManager.InstallResult.Failure -> throw java.io.IOException(result.reason)
                else -> Unit
            }
            PluginManager.reloadIfRunning(pluginId)
            val hasChoice = PluginEnablementStore.hasChoice(context, pluginId)
            // Enabling happens only on a first install or when no choice is stored, so an existing
            // choice for a reinstalled plugin is kept.
            if (!wasInstalled || !hasChoice) {
                val installedPlugin = PluginManager.getAllInstallPlugins().firstOrNull { it.id == pluginId }
                if (installedPlugin?.type == "tool") {
                    SettingsPreferences.setPluginEnabled(context, pluginId, true)
                    PluginManager.launchPlugin(pluginId)
                }
            }
            // Gives null when the plugin is not found after installing or is disabled. Otherwise
            // the ids of its toolbar buttons go to placeNewPluginButtons, and that result is
            // returned.
            return PluginManager.getAllInstallPlugins().firstOrNull { it.id == pluginId }
                ?.takeIf { SettingsPreferences.isPluginEnabled(context, it.id) }
                ?.toolbarButtons
                ?.map { it.id }
                ?.let { SettingsPreferences.placeNewPluginButtons(context, it) }
    } finally {
        // Runs after success and after any throw, so the cache never keeps the package.
        temp.delete()
    }
}
