/*
 * Rewrites incoming backup JSON so that the schema name "__cyime_english" becomes
 * InputProfiles.ENGLISH_SCHEMA in every top-level entry typed "s" (a string value) or "ss" (a
 * string array).
 */
package com.melrorio.xime.settings

import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

internal object NewerBackupNames {
    /**
     * Matches only a whole token, with no letter, digit or underscore touching either side, so
     * "__cyime_english_x" is left alone.
     */
    private val newerEnglish = Regex("(?<![A-Za-z0-9_])" + Pattern.quote("__cyime_english") + "(?![A-Za-z0-9_])")

    internal fun incomingSettings(bytes: ByteArray): ByteArray {
        val o = JSONObject(String(bytes, Charsets.UTF_8))
        var changed = false
        o.keys().asSequence().toList().forEach { key ->
            val entry = o.optJSONObject(key) ?: return@forEach
            when (entry.optString("t")) {
                "s" -> {
                    val v = entry.getString("v")
                    // The lambda form inserts the replacement literally, so a '$' or '\' in the
                    // schema name is never read as a group reference.
                    val r = newerEnglish.replace(v) { InputProfiles.ENGLISH_SCHEMA }
                    if (r != v) changed = true
                    entry.put("v", r)
                }
                "ss" -> {
                    val arr: JSONArray = entry.getJSONArray("v")
                    for (i in 0 until arr.length()) {
                        val v = arr.getString(i)
                        val r = newerEnglish.replace(v) { InputProfiles.ENGLISH_SCHEMA }
                        if (r != v) changed = true
                        arr.put(i, r)
                    }
                }
            }
        }
        // Unchanged input comes back as the same array, keeping its original formatting and key
        // order.
        return if (changed) o.toString().toByteArray(Charsets.UTF_8) else bytes
    }
}
