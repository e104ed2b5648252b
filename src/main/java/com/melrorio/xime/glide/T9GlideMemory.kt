/*
 * Remembers chosen strings per key from a tab-separated file, and reorders glide results so one
 * whose text equals the digits comes first. load rereads only when the file path changes.
 */
package com.melrorio.xime.glide

import java.io.File

import kotlin.text.Charsets

object T9GlideMemory {
    private const val FILE_NAME = "t9_glide_choices.txt"

    var loadedFrom: String? = null
    /**
     * Access order: each get or put moves its key to the end.
     */
    val choices = LinkedHashMap<String, LinkedHashSet<String>>(64, 0.75f, true)

    fun load(dataDir: File?) {
        val file = File(dataDir, FILE_NAME)
        val path = file.absolutePath
        if (loadedFrom == path) return
        loadedFrom = path
        choices.clear()
        runCatching {
            file.takeIf { it.isFile }?.useLines(Charsets.UTF_8) { lines ->
                lines.forEach { line ->
                    val parts = line.split('\t')
                    if (parts.size == 2 && parts[0].isNotEmpty()) {
                        val set = choices.getOrPut(parts[0]) { LinkedHashSet() }
                        // Removing first moves a repeated value to the end, keeping the latest
                        // line's position.
                        set.remove(parts[1])
                        set.add(parts[1])
                    }
                }
            }
        }
    }

    fun promote(
        results: ArrayList<String>,
        digits: String?,
        selected: List<String>,
        textOf: (String) -> String,
    ): List<String> {
        val first = results.firstOrNull() ?: return results
        val key = digits ?: return results
        if (textOf(first) == key) return results
        // Selected strings are tried before results, so a matching one comes first even when
        // results lacks it.
        for (text in (selected.asSequence() + results.asSequence())) {
            if (textOf(text) == key) {
                return listOf(text) + results.filter { it != text }
            }
        }
        return results
    }
}
