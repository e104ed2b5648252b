/*
 * Collapses repeated "engine/translators/+" entries of a YAML patch block into one list. repair
 * finds the block and its key indent, then records each entry's line span, names and whether it
 * follows a BEGIN marker. Unmanaged entries are merged, and the managed one gets a new key. Lines
 * are overwritten in place, and the result is re-parsed so malformed output throws.
 */
package com.melrorio.xime.settings

import com.charleskorn.kaml.YamlList
import com.charleskorn.kaml.YamlMap
import com.charleskorn.kaml.YamlScalar
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive

object TranslatorAppendPatch {
    /**
     * line is the header index, end is one past the last content line, and values keeps the names
     * in source order.
     */
    data class Entry(val line: Int, val end: Int, val indent: String, val managed: Boolean, val values: ArrayList<String>)

    private const val DICTIONARY_MARKER_BEGIN = "# BEGIN CYIME CELL DICTIONARIES"
    private const val DICTIONARY_MARKER_END = "# END CYIME CELL DICTIONARIES"

    /**
     * Group 1 captures the leading spaces so headers can be compared with the block's indent; the
     * key may be double-quoted, single-quoted or bare.
     */
    val header = Regex("^( +)(?:\"engine/translators/\\+\"|'engine/translators/\\+'|engine/translators/\\+):(?:\\s|$)")
    val patchHeader = Regex("^patch:\\s*(?:#.*)?$")

    /**
     * Merges repeated "engine/translators/+" entries of the top-level patch block into one entry.
     * An entry inside the cell dictionary markers is moved to a free "@next" / "@after last" key instead.
     */
    fun repair(text: String): String {
        // With zero or one occurrence of the key there is nothing to merge.
        if (text.indexOf("engine/translators/+") == text.lastIndexOf("engine/translators/+")) return text
        val lines = text.split('\n').toMutableList()
        // With no patch line, indexOfFirst gives -1, so start is 0 and the next line returns
        // early.
        val start = lines.indexOfFirst { patchHeader.matches(it.removePrefix("\uFEFF").trimEnd('\r')) } + 1
        if (start <= 0) return text
        // The block ends at the next non-blank, non-comment line with no leading space, which is
        // the next top-level key.
        val end = (start until lines.size).firstOrNull { idx ->
            val line = lines[idx]
            line.isNotBlank() && !line.startsWith(" ") && !line.trimStart().startsWith("#")
        } ?: lines.size
        val base = (start until end).firstOrNull { idx ->
            lines[idx].let { it.isNotBlank() && !it.trimStart().startsWith("#") }
        }?.let { lines[it] } ?: return text
        val indent = base.firstOrNull { it != ' ' }?.let { base.substring(0, base.indexOf(it)) } ?: base
        // Only headers at exactly the block's indent count.
        val found = (start until end).filter { header.find(lines[it])?.groupValues?.get(1) == indent }
        if (found.size < 2) return text
        val entries = found.map { first ->
            var nested = first + 1
            var next = first + 1
            while (next < end) {
                val line = lines[next]
                if (line.trim() == DICTIONARY_MARKER_BEGIN || line.trim() == DICTIONARY_MARKER_END) break
                // Blank and comment lines advance next but not nested, so trailing ones stay
                // outside the entry's span.
                if (line.isBlank() || line.trimStart().startsWith("#")) {
                    next++
                    continue
                }
                if (!line.startsWith("$indent ")) break
                next++
                nested = next
            }
            // trimIndent lets the span parse as a one-key map.
            val node = SchemaManager.yaml.parseToYamlNode(lines.subList(first, nested).joinToString("\n").trimIndent())
                .let { it as YamlMap }.entries.values.single()
            val values = (node as? YamlList)?.items?.map { (it as? YamlScalar)?.content }
                ?: error("翻译器追加项不是列表")
            if (values.any { it == null }) {
                error("翻译器名称不是文本")
            }
            // An entry is managed when the nearest marker above it is BEGIN.
            val previous = (start until first).mapNotNull { idx -> lines[idx].trim().takeIf { it == DICTIONARY_MARKER_BEGIN || it == DICTIONARY_MARKER_END } }.lastOrNull()
            Entry(first, nested, indent, previous == DICTIONARY_MARKER_BEGIN, ArrayList(values.filterNotNull()))
        }
        // Splitting on '\n' leaves '\r' on each CRLF line, so rewritten lines get it back.
        val newline = if (text.contains("\r\n")) "\r" else ""
        val global = entries.filterNot { it.managed }
        if (global.isNotEmpty()) {
            // Global entries [a, b] and [b, c] merge into ["a", "b", "c"].
            val names = global.flatMap { it.values }.distinct().joinToString(", ", "[", "]") { JsonPrimitive(it).toString() }
            replaceEntry(lines, newline, global.first(), "\"engine/translators/+\": $names")
            global.drop(1).forEach { entry ->
                (entry.line until entry.end).forEach { idx -> if (!lines[idx].trimStart().startsWith("#")) lines[idx] = "" }
            }
        }

        entries.filter { it.managed }.takeIf { it.isNotEmpty() }?.let { managed ->
            if (managed.size != 1 || global.isEmpty() || managed.single().values.size != 1) {
                throw IllegalArgumentException("分类词库的翻译器追加项不是单个条目")
            }
            val key = listOf("engine/translators/@next", "engine/translators/@after last")
                .firstOrNull { it !in text } ?: error("分类词库没有可用的翻译器追加位置")
            val value = managed.single().values.single()
            replaceEntry(lines, newline, managed.single(), "\"$key\": ${value?.let { JsonPrimitive(it) } ?: JsonNull}")
        }

        return lines.joinToString("\n").also { SchemaManager.yaml.parseToYamlNode(it) }
    }

    private fun replaceEntry(lines: MutableList<String>, newline: String, entry: Entry, value: String) {
        // Lines are emptied rather than removed so indices in other entries stay valid; comment
        // lines are kept.
        lines[entry.line] = entry.indent + value + newline
        (entry.line + 1 until entry.end).forEach { if (!lines[it].trimStart().startsWith("#")) lines[it] = "" }
    }
}
