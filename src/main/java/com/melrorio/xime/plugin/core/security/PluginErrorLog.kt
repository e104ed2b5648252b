package com.melrorio.xime.plugin.core.security

import java.util.concurrent.ConcurrentHashMap

/** The last error each plugin raised, for the toast or page that reports it. */
object PluginErrorLog {
    data class Entry(val message: String?, val timestamp: Long)

    private val last = ConcurrentHashMap<String, Entry>()

    fun record(pluginId: String, message: String?) {
        last[pluginId] = Entry(message, System.currentTimeMillis())
    }

    fun getLastError(pluginId: String): Entry? = last[pluginId]

    fun clear(pluginId: String) {
        last.remove(pluginId)
    }
}
