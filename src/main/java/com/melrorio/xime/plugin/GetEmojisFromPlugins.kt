/*
 * Sends one query to each enabled emoji plugin and merges the results in plugin order. The merged
 * list is cut to topK.
 */
package com.melrorio.xime.plugin

import android.content.Context
import android.util.Log

import com.melrorio.xime.plugin.core.api.EmojiPlugin
import com.melrorio.xime.plugin.core.api.EmojiQuery

internal suspend fun getEmojisFromPlugins(
    context: Context,
    topK: Int,
    category: String?,
    searchText: String?
): List<Any?> {
        val allEmojis = mutableListOf<Any?>()
        for ((_, instance) in ExtensionManager.getEnabledEmojiPlugins(context)) {
            val plugin: EmojiPlugin = instance
            try {
                val query = EmojiQuery(category, searchText, topK)
                val emojis = plugin.getEmojis(query)
                allEmojis.addAll(emojis)
            } catch (e: Exception) {
                // A failing plugin is logged and skipped, so the remaining plugins still add their
                // results.
                Log.e("ExtensionManager", "Get emojis failed", e)
            }
        }
        // The limit is applied after merging: with topK 10 and two plugins returning 8 each, the
        // first plugin's 8 and the second's first 2 are kept.
        return allEmojis.take(topK)
}
