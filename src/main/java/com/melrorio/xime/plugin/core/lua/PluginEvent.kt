package com.melrorio.xime.plugin.core.lua

/** An event the host delivers to a plugin's `on_event(type, data)`. */
data class PluginEvent(val type: String, val data: Map<String, Any?> = emptyMap())
