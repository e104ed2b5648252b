package com.melrorio.xime.plugin.core.config

import android.content.Context

/** Whether the user turned each plugin on or off; a plugin with no stored choice is off. */
object PluginEnablementStore {
    private const val PREFS = "kime_settings"
    private fun key(pluginId: String) = "plugin_enabled_$pluginId"

    fun hasChoice(context: Context, pluginId: String): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(key(pluginId))

    fun isEnabled(context: Context, pluginId: String): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(pluginId), false)

    fun setEnabled(context: Context, pluginId: String, enabled: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key(pluginId), enabled).apply()
    }
}
