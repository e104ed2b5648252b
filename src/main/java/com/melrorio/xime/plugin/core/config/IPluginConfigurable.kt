package com.melrorio.xime.plugin.core.config

/**
 * A **declarative** configuration interface for plugins.
 *
 * A plugin implements [getSettingsSchema] to describe its settings page as a
 * list of [UiNode]s — plain data objects.
 */
interface IPluginConfigurable {
    fun getSettingsSchema(): List<UiNode> = emptyList()

    /**
     * The default returns null for every key, meaning no options are supplied.
     */
    fun getOptions(key: String): List<String>? = null

    suspend fun onAction(action: String): Any? = null
}
