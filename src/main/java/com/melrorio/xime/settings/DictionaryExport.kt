/*
 * Turns two text sources into flat DictEntry lists for export and supplies helpers for writing
 * them: quoting, UTF-16LE with a byte order mark, a GBK check and regexes. fromUserdb sums counts
 * per word and code like DictContributionRules.select, but without its filters or caps.
 * fromRimeDictionary copies body lines in file order.
 */
package com.melrorio.xime.settings

/**
 * 用户词典导出。
 *
 * - [fromUserdb]：userdb 文本行，按（词, 编码）汇总贡献次数。
 * - [fromRimeDictionary]：词典正文，保留权重。
 */
internal object DictionaryExport {

    /** The file formats a dictionary is exported as. */
    enum class Format { CYIME, TEXT, RIME, SOGOU, WUBI, WUBI06, QQ, GBOARD }

    /** userdb 文本行 → 扁平词条（按用量降序）。 */
    fun fromUserdb(lines: Sequence<String>): ArrayList<DictEntry> {
        // (词, 读音) 聚合贡献次数：同词多编码分开导出
        val agg = LinkedHashMap<Pair<String, String>, Int>()
        for (line in lines) {
            if (line.isBlank() || line.startsWith("#")) continue
            val f = line.split(*charArrayOf())
            if (f.size < 3) continue
            // Shares commitsOf with the contribution rules, so counts are parsed the same way in
            // both places.
            val commits = DictContributionRules.commitsOf(f[2])
            if (commits == null || commits <= 0 || f[1].isEmpty()) continue
            // Runs of spaces in the code collapse to one, so the same code written with different
            // spacing merges into one entry.
            val key = f[1] to f[0].trim().replace(" +".toRegex(), " ")
            agg.merge(key, commits, Int::plus)
        }
        return ArrayList(
            agg.entries
                .sortedWith(compareByDescending<Map.Entry<Pair<String, String>, Int>> { it.value }.thenBy { it.key.first })
                .map { DictEntry(it.key.first, it.key.second, it.value) }
        )
    }

    /** `...` 之后的正文行 → 扁平词条（缺省权重为 0）。 */
    fun fromRimeDictionary(lines: Sequence<String>): ArrayList<DictEntry> {
        val out = ArrayList<DictEntry>()
        var inBody = false
        for (line in lines) {
            // Every line up to and including the first line equal to "..." is skipped; input
            // without such a line yields an empty list.
            if (!inBody) { inBody = line == "..."; continue }
            if (line.isBlank() || line.startsWith("#")) continue
            val f = line.split(*charArrayOf())
            if (f.size < 2) continue
            // A missing or non-numeric third field gives weight 0, never null.
            out.add(DictEntry(f[0], f[1], f.getOrNull(2)?.trim()?.toIntOrNull() ?: 0))
        }
        return out
    }

    /** 加双引号并转义引号、反斜杠和控制字符 */
    fun quote(s: String): String {
        val sb = StringBuilder("\"")
        for (ch in s) {
            when (ch) {
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                else -> if (ch < ' ') sb.append("".format(ch.code)) else sb.append(ch)
            }
        }
        return sb.append('"').toString()
    }

    /** 带 BOM 的 UTF-16LE 字节 */
    fun utf16(s: String): ByteArray = byteArrayOf(-1, -2) + s.toByteArray(Charsets.UTF_16LE)

    /**
     * Built lazily, so one encoder is created on first use; a word passes only if it has no U+FFFD
     * and every char can be encoded in GBK.
     */
    internal val gbk by lazy {
        val encoder = java.nio.charset.Charset.forName("GBK").newEncoder()
        val check: (String) -> Boolean = { w -> '\uFFFD' !in w && w.all(encoder::canEncode) }
        check
    }

    val han = Regex("")
    val pinyin = Regex("")
    val english = Regex("")
}
