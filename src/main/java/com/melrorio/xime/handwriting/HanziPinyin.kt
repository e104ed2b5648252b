package com.melrorio.xime.handwriting

import android.content.Context
import com.melrorio.xime.rime.RimeConfigHelper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Per-character pinyin readings shown beside handwriting candidates, read from the Rime pinyin
 * dictionary, in filesDir/rime or else in the engine's shared data (single-character entries,
 * readings in dictionary order).
 */
object HanziPinyin {
    const val DICT = "rime/luna_pinyin.dict.yaml"

    class Table(private val readings: Map<Int, String>) {
        /** Space-separated readings of one code point, or null when the table has none. */
        fun lookup(codePoint: Int): String? = readings[codePoint]

        val size: Int get() = readings.size
    }

    @Volatile var table: Table? = null
    val loading = AtomicBoolean(false)

    fun readTable(context: Context): Table {
        val out = LinkedHashMap<Int, LinkedHashSet<String>>()
        var body = false
        // The user folder's copy, else the shared data's, where the engine reads its dictionaries.
        val dict = File(context.filesDir, DICT).takeIf { it.exists() } ?: File(RimeConfigHelper.getSharedDataDir(), File(DICT).name)
        dict.forEachLine { line ->
            // The YAML header ends at "..."; entries follow as text<TAB>code[<TAB>weight].
            if (!body) { body = line == "..."; return@forEachLine }
            if (line.isEmpty() || line[0] == '#') return@forEachLine
            val cols = line.split('\t')
            if (cols.size < 2 || cols[0].codePointCount(0, cols[0].length) != 1) return@forEachLine
            out.getOrPut(cols[0].codePointAt(0)) { LinkedHashSet() }.add(cols[1].trim())
        }
        return Table(out.mapValues { it.value.joinToString(" ") })
    }

    /** Loads [table] once; called on a background thread. */
    fun load(context: Context) {
        try {
            table = readTable(context.applicationContext)
        } catch (e: Exception) {
            loading.set(false)
        }
    }
}
