package com.melrorio.xime.settings

import android.content.Context

/**
 * The SharedPreferences files a backup restore writes, each read and written as the typed JSON map
 * of [BackupManager.prefsToJson] / [BackupManager.parsePrefs].
 */
internal class BackupPreferences(private val context: Context) {

    companion object {
        /** Throws when [bytes] is no typed prefs map. */
        fun validate(bytes: ByteArray) {
            BackupManager.parsePrefs(bytes)
        }
    }

    /** The file's values as a prefs map, or null when it holds none. */
    fun snapshot(name: String): ByteArray? {
        val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        if (prefs.all.isEmpty()) return null
        return BackupManager.prefsToJson(prefs).toByteArray(Charsets.UTF_8)
    }

    /**
     * Writes [bytes] into the file: over the values there, or, with [exact], as its whole content
     * (null empties it).
     */
    fun restore(name: String, exact: Boolean = false, bytes: ByteArray?) {
        val values = bytes?.let { BackupManager.parsePrefs(it) } ?: emptyMap()
        val editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        if (exact) editor.clear()
        for ((key, value) in values) {
            @Suppress("UNCHECKED_CAST")
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is String -> editor.putString(key, value)
                is Set<*> -> editor.putStringSet(key, value as Set<String>)
            }
        }
        check(editor.commit()) { "无法写入设置: $name" }
    }
}
