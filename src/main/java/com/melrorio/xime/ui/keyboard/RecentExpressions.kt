package com.melrorio.xime.ui.keyboard

import android.content.Context

/**
 * The expressions picked lately, newest first, kept per list ("recent_emojis", "recent_kaomoji")
 * in the keyboard's settings so they survive the keyboard's restarts.
 */
object RecentExpressions {
    /** How many entries each list keeps. */
    const val LIMIT = 32

    /** The stored list under [key], newest first. */
    fun get(context: Context, key: String): List<String> =
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getString(key, null)
            ?.split('\n')?.filter { it.isNotEmpty() } ?: emptyList()

    /** Puts [value] first in the list under [key] (once) and returns the list as stored. */
    fun record(context: Context, key: String, value: String): List<String> {
        val updated = (listOf(value) + get(context, key).filter { it != value }).take(LIMIT)
        context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).edit()
            .putString(key, updated.joinToString("\n")).apply()
        return updated
    }
}
