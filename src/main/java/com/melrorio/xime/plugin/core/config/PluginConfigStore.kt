package com.melrorio.xime.plugin.core.config

/** A plugin's private settings, key to value. */
interface PluginConfigStore {
    fun get(key: String): String?
    fun set(key: String, value: String)
    fun remove(key: String)
    fun keys(): Set<String>
}
