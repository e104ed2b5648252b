/*
 * Turns Chinese UI text into English. It tries an exact entry first, then slot templates whose
 * captured slots are themselves translated recursively. At the outer two depths it also tries
 * trimming, stripping trailing punctuation and splitting on separators. Top-level results,
 * including misses, go into a shared LRU cache guarded by its own lock. parse builds the tables
 * from tab-separated lines and orders the templates so the most specific one is tried first.
 */
package com.melrorio.xime.ui.i18n

/** Translates Chinese UI text to English through exact entries, slot templates and a bounded cache. */
internal class UiTranslations private constructor(
    private val templates: List<Template>,
    private val exact: Map<String, String>
) {
    /**
     * Access order (true) makes this LRU: once a put pushes the size past 1,024, the least
     * recently used entry is dropped.
     */
    private val cache = object : LinkedHashMap<String, String>(256, .75f, true) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?): Boolean = size > 1_024
    }

    fun translate(value: String): String {
        // Text with no ideographs, or longer than 4,096 chars, returns as is and is never cached.
        if (!value.hasHan() || value.length > 4_096) return value
        synchronized(cache) { cache[value] }?.let { return it }
        // A miss is cached as the input itself, so repeated misses skip the search.
        val translated = translate(0, value) ?: value
        synchronized(cache) { cache[value] = translated }
        return translated
    }

    private fun translate(depth: Int, value: String): String? {
        exact[value]?.let { return it }
        templates.firstNotNullOfOrNull { template ->
            val match = template.pattern.matchEntire(value) ?: return@firstNotNullOfOrNull null
            var result = template.english
            template.slots.forEachIndexed { index, slot ->
                var current = match.groupValues[index + 1]
                // Slots recurse only from depths 0 and 1, so nesting stops at depth 2.
                if (depth < 2 && current.hasHan()) translate(depth + 1, current)?.let { current = it }
                // Captures follow the order of appearance: for source "A{1}B{0}", group 1 fills
                // {1} and group 2 fills {0}.
                result = result.replace("{$slot}", current)
            }
            result
        }?.let { return it }
        // Depth 2 gets only exact and template lookups; the fallbacks below run at depths 0 and 1.
        if (depth > 1) return null
        val trimmed = value.trim()
        // The translated core is put back inside the original text, so the surrounding whitespace
        // is kept.
        if (trimmed != value && trimmed.isNotEmpty()) translate(depth + 1, trimmed)?.let { return value.replace(trimmed, it) }
        TRAILING.firstNotNullOfOrNull { (chinese, english) ->
            value.takeIf { it.length > chinese.length && it.endsWith(chinese) }?.let { translate(depth + 1, it.dropLast(chinese.length))?.plus(english) }
        }?.let { return it }
        SEPARATORS.firstNotNullOfOrNull { (chinese, english) ->
            if (value.contains(chinese)) {
                var changed = false
                val parts = value.split(chinese).map { part ->
                    if (!part.hasHan()) part else translate(depth + 1, part)?.also { changed = true } ?: part
                }
                // Joins only if at least one part was translated; otherwise the next separator is
                // tried.
                if (changed) parts.joinToString(english) else null
            } else null
        }?.let { return it }
        return null
    }

    // True when the text contains CJK ideographs.
    private fun String.hasHan(): Boolean = any { it.code in 0x3400..0x4DBF || it.code in 0x4E00..0x9FFF }

    internal class Template(val pattern: Regex, val slots: List<Int>, val english: String, val literalLength: Int) {
        companion object {
            fun create(chinese: String, english: String): Template {
                val slots = SLOT.findAll(chinese).map { it.groupValues[1].toInt() }.toList()
                val pattern = StringBuilder("^")
                var cursor = 0
                val literal = StringBuilder()
                SLOT.findAll(chinese).forEach { match ->
                    val text = chinese.substring(cursor, match.range.first)
                    pattern.append(Regex.escape(text))
                    literal.append(text)
                    // Anchored lazy groups: with adjacent slots, each earlier slot takes the
                    // shortest capture that still lets the whole string match.
                    pattern.append("(.+?)")
                    cursor = match.range.last + 1
                }
                pattern.append(Regex.escape(chinese.substring(cursor))).append('$')
                literal.append(chinese.substring(cursor))
                // literalLength counts only the non-slot characters and is used to rank templates.
                return Template(pattern.toString().toRegex(), slots, english, literal.length)
            }
        }
    }

    companion object {
        private val SLOT = Regex("""\{(\d+)\}""")
        private val TRAILING = listOf("：" to ": ", "。" to ".", "…" to "…", "..." to "...", "？" to "?", "！" to "!")
        private val SEPARATORS = listOf("\n" to "\n", " › " to " › ", " · " to " · ", "；" to "; ", "、" to ", ", "，" to ", ")
        internal val EMPTY = UiTranslations(emptyList(), emptyMap())

        /** Parses tab-separated lines of Chinese source and English text. */
        fun parse(document: String): UiTranslations {
            val templates = ArrayList<Template>()
            val exact = HashMap<String, String>()
            document.lineSequence().forEach { line ->
                val parts = line.split('\t', limit = 2)
                val chinese = parts[0]
                val english = parts.getOrElse(1) { "" }
                // For a duplicate exact key, the later line wins.
                if (SLOT.containsMatchIn(chinese)) templates.add(Template.create(chinese, english))
                else exact[chinese] = english
            }
            // Longer literal text wins over shorter, more generic templates.
            templates.sortByDescending { it.literalLength }
            // The sort is stable, so templates with equal literal length keep their file order.
            return UiTranslations(templates, exact)
        }
    }
}
