/*
 * Keeps one plugin's string settings in a private SharedPreferences file. Values are encrypted on
 * write and decrypted on read with the given cipher.
 */
package com.melrorio.xime.plugin

import android.app.Application
import android.content.Context

import com.melrorio.xime.plugin.core.config.PluginConfigStore

/** Android 端插件私有配置存储，基于 SharedPreferences + SecureValueCipher 加密 */
class PluginConfigStoreImpl(
    private val app: Application,
    private val pluginId: String,
    private val cipher: ValueCipher = SecureValueCipher,
) : PluginConfigStore {

    /**
     * The file name includes pluginId, so each id gets its own file and stores with the same id
     * share one.
     */
    private val prefs = app.getSharedPreferences("plugin_cfg_$pluginId", Context.MODE_PRIVATE)

    override fun get(key: String): String? {
        return prefs.getString(key, null)?.let { cipher.decrypt(it) }
    }

    override fun set(key: String, value: String) {
        // apply() updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        prefs.edit().putString(key, cipher.encrypt(value)).apply()
    }

    override fun remove(key: String) {
        // Keys are stored in plain form, so removal needs no cipher.
        prefs.edit().remove(key).apply()
    }

    override fun keys(): Set<String> {
        return prefs.all.keys
    }
}
