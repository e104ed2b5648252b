/*
 * Keeps one process-wide NumberMemory of digit strings, loaded once from number_history.txt in the
 * no-backup files directory and rewritten after each accepted record. load builds the shared
 * instance under double-checked locking. record checks the text, bumps its count and time, and
 * trims the map to 200 entries. It then hands a text snapshot to one background thread for
 * writing.
 */
package com.melrorio.xime.service

import android.content.Context

import com.melrorio.xime.service.NumberMemory.Entry

import java.io.File
import java.util.concurrent.Executors

import kotlin.comparisons.compareBy
import kotlin.text.Charsets

object NumberHistory {
    /**
     * A single thread runs the writes, so they reach the file in the order they were submitted.
     */
    private val saverLazy = lazy { Executors.newSingleThreadExecutor() }
    @Volatile private var memory: NumberMemory? = null

    fun load(context: Context): NumberMemory = memory ?: synchronized(this) {
        memory ?: run {
            val file = File(context.noBackupFilesDir, "number_history.txt")
            // A line is skipped unless it has exactly three tab-separated fields with a numeric
            // count and time. A read failure gives an empty memory, which is cached like any other
            // result.
            val loaded = if (!file.isFile) NumberMemory() else runCatching {
                NumberMemory(file.readText().lineSequence().mapNotNull { line ->
                    val fields = line.split('\t')
                    if (fields.size != 3) return@mapNotNull null
                    fields[0] to Entry(fields[1].toIntOrNull() ?: return@mapNotNull null, fields[2].toLongOrNull() ?: return@mapNotNull null)
                }.toMap())
            }.getOrElse { NumberMemory() }
            memory = loaded
            loaded
        }
    }

    fun record(context: Context, text: String, now: Long = System.currentTimeMillis()) {
        val m = load(context)
        synchronized(m) {
            // Only text of 4 to 15 ASCII digits is accepted; anything else returns before the file
            // is touched.
            if (text.length !in 4..15 || text.any { it !in '0'..'9' }) return
            // Removing the key before reinserting it moves it to the end of the LinkedHashMap
            // order.
            val old = m.map.remove(text)
            m.map[text] = Entry((old?.count ?: 0) + 1, now)
            while (m.map.size > 200) {
                // The lowest count is evicted first, with ties broken by the oldest time: given
                // 1@50 and 1@100, the 1@50 entry goes.
                val victim = m.map.minWithOrNull(compareBy<Map.Entry<String, Entry>>({ it.value.count }, { it.value.lastUsed })) ?: break
                m.map.remove(victim.key)
            }
        }
        val file = File(context.noBackupFilesDir, "number_history.txt")
        synchronized(m) {
            // The snapshot is built under the lock, so the background write uses a finished
            // string, not the live map.
            val content = m.map.entries.joinToString("") { "${it.key}\t${it.value.count}\t${it.value.lastUsed}\n" }
            saverLazy.value.execute {
                runCatching { file.writeText(content, Charsets.UTF_8) }
            }
        }
    }
}
