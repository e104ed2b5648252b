/*
 * Picks one of five fixed labels for a market plugin's action button and renders it with the app's
 * i18n Text. The choice follows a fixed precedence: an install in progress for this plugin, then
 * incompatibility, then an available update, then installed, and otherwise the get label.
 */
package com.melrorio.xime.ui.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.melrorio.xime.plugin.core.util.VersionUtil
import com.melrorio.xime.settings.MarketPlugin
import com.melrorio.xime.settings.MarketPluginItem
import com.melrorio.xime.ui.i18n.Text
import com.melrorio.xime.viewmodel.PluginMarketState

/**
 * 市场插件按钮文字：安装中 / 不兼容 / 更新 / 已安装 / 获取
 */
@Composable
internal fun RowScope.MarketItemButtonLabel(
    state: State<PluginMarketState>,
    plugin: MarketPlugin,
    item: MarketPluginItem,
) {
    // The market state holds a single installing id, so only the plugin matching it shows the busy
    // label.
    val label = if (state.value.installing == plugin.id) {
        "\u5b89\u88c5\u4e2d"
    } else {
        val compatible = item.compatible
        val installed = item.installed
        if (!compatible) {
            "\u4e0d\u517c\u5bb9"
        } else {
            // An update is offered only when the installed version is non-null, the market version
            // is non-blank and VersionUtil.compare returns a positive result; equal versions fall
            // through to the installed label.
            val currentVersion = item.plugin.currentVersion
            val installedVersion = item.installedVersion
            // 已安装且市场版本更高时提示更新
            if (installed && installedVersion != null && !currentVersion.isBlank() &&
                VersionUtil.compare(currentVersion, installedVersion) > 0
            ) {
                "\u66f4\u65b0"
            } else if (installed) {
                "\u5df2\u5b89\u88c5"
            } else {
                "\u83b7\u53d6"
            }
        }
    }
    Text(label)
}
