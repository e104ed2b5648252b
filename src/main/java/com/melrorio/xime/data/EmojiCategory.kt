package com.melrorio.xime.data

import com.melrorio.xime.plugin.core.api.PluginResultItem

/**
 * One tab of the emoji panel: a built-in category ([emojis] under the tab label [icon]) or one
 * category of an emoji plugin ([emojiItems] from plugin [pluginId], laid out in [layoutColumns]
 * columns of [layoutItemHeightDp]; 0 or less means automatic).
 */
data class EmojiCategory(
    val name: String,
    val icon: String,
    val emojis: List<String> = emptyList(),
    val isPlugin: Boolean = false,
    val pluginId: String? = null,
    val pluginIcon: TabIcon? = null,
    val emojiItems: List<PluginResultItem>? = null,
    val layoutColumns: Int = 0,
    val layoutItemHeightDp: Int = 0,
) {
    /** A plugin's tab label: its text, or an image in the plugin's package. */
    data class TabIcon(val text: String?, val assetName: String?)
}
