package com.melrorio.xime.plugin.core.api

/** A plugin with the emoji capability. */
interface EmojiPlugin : IPluginEntryClass {
    fun getEmojis(query: EmojiQuery): List<PluginResultItem>

    fun hasSettings(): Boolean = false

    fun getSettingsHtml(): String = ""
}
