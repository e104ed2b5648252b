package com.melrorio.xime.settings

import android.content.SharedPreferences
import java.io.File
import org.snakeyaml.engine.v2.api.Load
import org.snakeyaml.engine.v2.api.LoadSettings

/**
 * Helpers for the schemas the app writes and imports: the circled-letter markers the generated
 * spelling rules pass keys through, and layout-variant ids.
 */
object ImportManager {
    /** The upper-case circled marker of key [c] (a-z; `;` is ⓪). */
    @JvmStatic
    fun upperCircled(c: Char): Char =
        if (c == ';') '\u24ea' else DoublePinyinScheme.UPPER_CIRCLED[c.lowercaseChar() - 'a']

    /** [text] with each letter a-z replaced by its lower-case circled marker. */
    @JvmStatic
    fun lowerCircled(text: String): String = buildString {
        for (c in text) append(if (c in 'a'..'z') DoublePinyinScheme.LOWER_CIRCLED[c - 'a'] else c)
    }

    /** A layout variant id `<scheme>_custom_pinyin_<hex>` split into (scheme, layout); null otherwise. */
    @JvmStatic
    fun splitLayoutVariant(id: String): Pair<String, String>? =
        CustomKeyboardLayout.LAYOUT_VARIANT.matchEntire(id)?.let { it.groupValues[1] to it.groupValues[2] }

    /** [language]'s layout menu choices: the saved order (one id a line) and the hidden ids. */
    @JvmStatic
    fun read(prefs: SharedPreferences, language: InputLanguage): LayoutMenuPreferences = LayoutMenuPreferences(
        prefs.getString("layout_menu_order_" + language.id, null)?.lines()?.filter { it.isNotEmpty() }.orEmpty(),
        prefs.getStringSet("layout_menu_hidden_" + language.id, null).orEmpty(),
    )

    private const val CELL_BEGIN = "# BEGIN CYIME CELL DICTIONARIES"
    private const val CELL_END = "# END CYIME CELL DICTIONARIES"

    private fun load(text: String): Any? = Load(LoadSettings.builder().build()).loadFromString(text)

    /**
     * A schema's `*.custom.yaml` [current] without the cell-dictionary block, or with one that loads
     * [dictionary] as a pack of the schema's dictionary (compiled with its prism) and, with
     * [english], a translator of those English words (compiled through their dependency schema).
     */
    fun patch(current: String, dictionary: String?, english: CellDictionaryEnglish.Kind?): String {
        val lines = current.lines()
        val begin = lines.indexOfFirst { it.trim() == CELL_BEGIN }
        val end = lines.indexOfFirst { it.trim() == CELL_END }
        val stripped = if (begin >= 0 && end > begin) {
            (lines.take(begin) + lines.drop(end + 1)).joinToString("\n")
        } else current
        if (dictionary == null) return stripped
        val block = mutableListOf("\"translator/packs\": [$dictionary]")
        english?.let {
            block += "\"schema/dependencies/+\": [${it.dictionary}]"
            block += "\"engine/translators/+\": [table_translator@${it.dictionary}]"
            block += "${it.dictionary}: {dictionary: ${it.dictionary}, enable_sentence: false, enable_completion: false, initial_quality: -1}"
        }
        return withBlock(stripped, block)
    }

    /** The `patch:` map of a custom file, or null when it has none. */
    @Suppress("UNCHECKED_CAST")
    fun patchMap(text: String): Map<String, Any?>? =
        (runCatching { load(text) }.getOrNull() as? Map<String, Any?>)?.get("patch") as? Map<String, Any?>

    /** The value at slash-separated [path] of [map], whether written as one key or nested maps. */
    fun node(map: Map<String, Any?>, path: String): Any? {
        if (map.containsKey(path)) return map[path]
        val head = path.substringBefore('/')
        if (head == path) return null
        val child = map[head] as? Map<*, *> ?: return null
        @Suppress("UNCHECKED_CAST")
        return node(child as Map<String, Any?>, path.substringAfter('/'))
    }

    /** [text] with [entries] as the cell-dictionary block at the top of its `patch:` map. */
    fun withBlock(text: String, entries: List<String>): String {
        val lines = text.lines().toMutableList()
        var at = lines.indexOfFirst { it.trimEnd() == "patch:" }
        if (at < 0) {
            while (lines.isNotEmpty() && lines.last().isBlank()) lines.removeAt(lines.size - 1)
            lines += "patch:"
            at = lines.size - 1
        }
        val block = listOf("  $CELL_BEGIN") + entries.map { "  $it" } + "  $CELL_END"
        lines.addAll(at + 1, block)
        return lines.joinToString("\n").let { if (it.endsWith("\n")) it else it + "\n" }
    }

    /** The dictionary a schema's translator reads: the custom [patch]'s if it sets one, else the schema's. */
    fun dictionary(yaml: String, patch: String): String {
        patchMap(patch)?.let { node(it, "translator/dictionary") as? String }?.let { return it }
        @Suppress("UNCHECKED_CAST")
        val schema = load(yaml) as? Map<String, Any?> ?: throw IllegalArgumentException("方案文件无法读取")
        return node(schema, "translator/dictionary") as? String ?: throw IllegalArgumentException("方案没有词典")
    }

    /**
     * The pinyin dictionaries Rime reads besides those generated for cell dictionaries: in [rimeDir]
     * and in the shared data beside it.
     */
    fun builtInTables(rimeDir: File): List<File> =
        listOf(rimeDir, com.melrorio.xime.rime.RimeConfigHelper.getSharedDataDir()).flatMap { dir ->
            dir.listFiles { f ->
                f.isFile && f.name.endsWith(".dict.yaml") && "pinyin" in f.name && !f.name.startsWith("user_")
            }.orEmpty().sortedBy { it.name }
        }
}
