package com.melrorio.xime.plugin

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import com.melrorio.xime.plugin.core.runtime.PluginManager

/**
 * The user's consent for a plugin's network hosts, kept comma-joined under
 * `plugin_net_auth_<id>` in the main settings. A plugin that declares no hosts needs no consent.
 */
object PluginNetworkAuthHelper {
    private const val PREFS = "kime_settings"

    fun authorizedHosts(context: Context, pluginId: String): Set<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("plugin_net_auth_$pluginId", null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet() ?: emptySet()

    fun authorize(context: Context, pluginId: String, hosts: Collection<String>) {
        val all = authorizedHosts(context, pluginId) + hosts
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("plugin_net_auth_$pluginId", all.joinToString(",")).apply()
    }

    /** Whether [host] is one the plugin declared and the user allowed (or any host, for plugins allowed custom hosts). */
    fun isAllowed(context: Context, pluginId: String, host: String): Boolean {
        val info = PluginManager.getAllInstallPlugins().firstOrNull { it.id == pluginId } ?: return false
        val declared = info.network?.hosts.orEmpty().map { it.lowercase() }
        val h = host.lowercase()
        if (h !in declared && info.network?.allowCustomHosts != true) return false
        return h in authorizedHosts(context, pluginId).map { it.lowercase() }
    }

    /**
     * True when every host the plugin declares is allowed. Otherwise asks: from an activity a
     * dialog whose OK stores the consent, elsewhere a toast pointing at the plugin's settings; and
     * returns false so the caller starts nothing now.
     */
    fun ensureAuthorized(context: Context, pluginId: String): Boolean {
        val info = PluginManager.getAllInstallPlugins().firstOrNull { it.id == pluginId } ?: return false
        val missing = info.network?.hosts.orEmpty() - authorizedHosts(context, pluginId)
        if (missing.isEmpty()) return true
        if (context is Activity) {
            AlertDialog.Builder(context)
                .setTitle("允许「${info.name}」联网？")
                .setMessage("它会访问：\n" + missing.joinToString("\n"))
                .setPositiveButton("允许") { _, _ -> authorize(context, pluginId, missing) }
                .setNegativeButton("不允许", null)
                .show()
        } else {
            Toast.makeText(context, "请先在插件设置里允许「${info.name}」联网", Toast.LENGTH_LONG).show()
        }
        return false
    }
}
