package com.melrorio.xime.plugin.core.api

/** A running plugin instance, as PluginManager and ExtensionManager hand it out. */
interface IPluginEntryClass {
    val pluginId: String

    /** Stops the instance and releases what it holds (scripts, sockets, threads). */
    fun dispose() {}
}
