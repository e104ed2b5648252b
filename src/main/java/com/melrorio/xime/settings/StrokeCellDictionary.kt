/*
 * Builds a map from each character to its distinct first-stroke letters, read from a tab-separated
 * code table, and turns a word into at most four first-stroke codes. The map that firstStrokes
 * returns is passed as freq to codes, which takes one letter per character, keeping the order in
 * which the letters appeared in the table.
 */
package com.melrorio.xime.settings

/**
 * 给导入词库配的笔画首笔词表：词 → 各字首笔码组合。
 */
object StrokeCellDictionary {

    /** 两到四个汉字组成的词。 */
    val word = Regex("[\u3400-\u4dbf\u4e00-\u9fff]{2,4}")

    /** stroke_cells 方案的 schema 内容。 */
    val schema = "# Internal compilation dependency, not a user-visible input mode.\n# \u7528\u6237\u5bfc\u5165\u7684\u8bcd\u5e93\u6362\u6210\u7b14\u753b\u9996\u7b14\u7684\u8bcd\u8868\uff08stroke_cells.dict.yaml\uff0c\u5e94\u7528\u8bcd\u5e93\u65f6\u751f\u6210\uff09\uff1b\u53ea\u7531 lua/cyime_stroke_phrase.lua \u67e5\u3002\nschema:\n  schema_id: stroke_cells\n  name: \u7b14\u753b\u5bfc\u5165\u8bcd\u5e93\u4f9d\u8d56\n  version: \"1\"\nengine:\n  processors: [speller, selector, express_editor]\n  segmentors: [abc_segmentor]\n  translators: [table_translator]\nspeller:\n  alphabet: \"hspnz\"\n  algebra: []\ntranslator:\n  dictionary: stroke_cells\n  enable_completion: false\n  enable_user_dict: false\n  enable_sentence: false\n"

    /**
     * 读码表（跳过 `...` 之前的表头）：每行 `字\t码`，取码的第一个字母，
     * 若是笔画码（hspnz）就记到该字名下，同一字的不同首笔按出现顺序拼接、不重复。
     */
    internal fun firstStrokes(sequence: Sequence<String>): java.util.HashMap<String, String> {
        // Presized so that filling it from a large table does not keep rehashing.
        val map = java.util.HashMap<String, String>(65536)
        var afterHeader = false
        sequence.forEach { line ->
            if (!afterHeader) {
                // The "..." line itself is skipped too; a table without it gives an empty map.
                afterHeader = line == "..."
                return@forEach
            }
            val tab = line.indexOf('\t')
            if (tab <= 0) return@forEach
            // A tab at the very end of a line leaves no code letter, so the line is dropped.
            val stroke = line.getOrNull(tab + 1) ?: return@forEach
            if (stroke !in "hspnz") return@forEach
            val code = line.substring(0, tab)
            val current = map[code]
            when {
                current == null -> map[code] = stroke.toString()
                // Repeated letters are ignored, so "一\th" then "一\ts" then "一\th" gives "hs".
                current.contains(stroke) -> Unit
                else -> map[code] = current + stroke
            }
        }
        return map
    }

    /**
     * 词的首笔编码：逐字取首笔，把各字的可选首笔组合起来，最多保留 4 个；
     * 有字查不到首笔时返回空表。
     */
    internal fun codes(text: String, freq: java.util.HashMap<String, String>): List<String> {
        // Starts from one empty prefix so the first character's letters become the first codes;
        // empty text returns a single empty code.
        var acc = listOf("")
        var i = 0
        while (i < text.length) {
            val cp = text.codePointAt(i)
            // Stepping by charCount keeps a surrogate pair together as one lookup key.
            i += Character.charCount(cp)
            val simple = freq[String(Character.toChars(cp))] ?: return emptyList()
            val next = arrayListOf<String>()
            for (head in acc) for (c in simple) {
                next.add(head + c)
            }
            // With three characters mapped to "hs", the codes grow 2 → 4 → 8, and only the first
            // four are kept: "hhh", "hhs", "hsh" and "hss".
            acc = next.take(4)
        }
        return acc
    }

}
