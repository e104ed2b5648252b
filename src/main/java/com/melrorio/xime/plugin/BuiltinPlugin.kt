package com.melrorio.xime.plugin

/** A plugin that ships inside the app, known by its plugin [id] (its settings page is "plugin_settings/<id>"). */
data class BuiltinPlugin(val id: String)
