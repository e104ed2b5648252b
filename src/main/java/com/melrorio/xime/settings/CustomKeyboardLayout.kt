package com.melrorio.xime.settings

import java.util.UUID

/**
 * A user letter layout: [rows] of keys, each key one letter or several letters merged into one
 * key. [widths] holds the keys whose width (in one-letter columns) differs from their letter
 * count. Letters in [red] are drawn in the accent colour; with [redMoved] so are the letters that
 * sit elsewhere than on QWERTY.
 */
data class CustomKeyboardLayout @JvmOverloads constructor(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val rows: List<List<String>>,
    @JvmField val widths: Map<String, Float> = emptyMap(),
    @JvmField val red: String = "",
    @JvmField val redMoved: Boolean = false,
) {
    /** The keys holding more than one letter; empty for a plain letter layout. */
    val mergedGroups: List<String> get() = rows.flatten().filter { it.length > 1 }

    /** The key rows as typed: the layout's rows. */
    fun typingRows(): List<List<String>> = rows

    /** The width of [key] in columns: its stored width, else one column per letter. */
    fun widthOf(key: String): Float = widths[key] ?: key.length.toFloat()

    fun rowWidths(keys: List<String>): List<Float> = keys.map { widthOf(it) }

    fun isRed(c: Char): Boolean {
        val letter = c.lowercaseChar()
        if (letter in red) return true
        if (!redMoved) return false
        val rowIndex = rows.indexOfFirst { row -> row.any { letter in it } }
        if (rowIndex < 0) return false
        val base = BASE.getOrNull(rowIndex) ?: return true
        return rows[rowIndex].joinToString("").indexOf(letter) != base.indexOf(letter)
    }

    /**
     * Merges [key] with the key to its right (the one to its left when it ends the row); the new
     * key is as wide as both together. A key that is not in the layout leaves it unchanged.
     */
    fun merge(key: String): CustomKeyboardLayout {
        val rowIndex = rows.indexOfFirst { key in it }
        if (rowIndex < 0) return this
        val row = rows[rowIndex]
        if (row.size < 2) return this
        val at = row.indexOf(key)
        val first = if (at + 1 < row.size) at else at - 1
        val merged = row[first] + row[first + 1]
        val width = widthOf(row[first]) + widthOf(row[first + 1])
        val newRow = row.subList(0, first) + merged + row.subList(first + 2, row.size)
        val rest = widths - row[first] - row[first + 1]
        return copy(
            rows = rows.mapIndexed { i, r -> if (i == rowIndex) newRow else r },
            widths = if (width == merged.length.toFloat()) rest else rest + (merged to width),
        )
    }

    /**
     * The key codes of the letters in [text]: a letter on a merged key becomes that key's code
     * (its first letter, as merged keys are typed); any other character
     * stays as it is.
     */
    fun encode(text: String): String = buildString {
        for (c in text) {
            val key = mergedGroups.firstOrNull { c.lowercaseChar() in it }
            append(if (key != null) key[0] else c)
        }
    }

    companion object {
        /** QWERTY letter rows, the start of every new layout. */
        @JvmField val BASE = listOf("qwertyuiop", "asdfghjkl", "zxcvbnm")

        /** Keys per row of a honeycomb (hexagon) layout. */
        @JvmField val HONEYCOMB_ROWS = listOf(6, 7, 6, 7)

        private val ID = Regex("custom_pinyin_[a-f0-9]{32}")

        /** A scheme typed on a user layout: `<scheme>_custom_pinyin_<hex>`. */
        internal val LAYOUT_VARIANT = Regex("(.+)_(custom_pinyin_[a-f0-9]{32})")

        /** A new layout on QWERTY with a new id. */
        @JvmStatic
        fun fresh(): CustomKeyboardLayout {
            val id = "custom_pinyin_" + UUID.randomUUID().toString().replace("-", "")
            return CustomKeyboardLayout(id, "我的布局", BASE.map { row -> row.map { it.toString() } })
        }

        /** Whether [id] names a user layout (and the schema typed on it). */
        @JvmStatic
        fun isCustomId(id: String): Boolean = ID.matches(id)
    }
}
