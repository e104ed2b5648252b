/*
 * Aligns a candidate's full sentence with its per-word components and maps T9 drag selections onto
 * letter-key counts. splitSentenceWords turns the comment into word strings. t9DragReselect finds
 * which word a selection starts in and how many keys its syllables span. t9KeysOfReading counts
 * the letter keys of a reading.
 */
package com.melrorio.xime.rime

/**
 * 按 comment 中以 `;` 分隔的部件把候选整句拆成逐词列表；无法与整句对齐时返回 null。
 *
 * @param shown 候选 text，即输入框最终上屏文字。
 * @param components 候选 comment
 * */
fun splitSentenceWords(
    shown: String,
    components: String,
): List<String>? {
    val parts = components.split(';').filter { it.isNotEmpty() }.map { part ->
        val cols = part.split(':')
        // A part with at least three colon columns keeps all but its last two, so "你好:ni hao:1"
        // gives "你好". Shorter parts stay whole.
        if (cols.size >= 3) cols.dropLast(2).joinToString(":") else part
    }
    // Dropping columns can leave an empty word, as with "::x", and that rejects the whole split.
    if (parts.size < 2 || parts.any { it.isEmpty() }) return null
    if (parts.joinToString("") == shown) return parts // visible chunks
    val counts = parts.map { it.codePointCount(0, it.length) }
    // When the text differs, only the lengths are trusted, so parts "ab","c" against shown "XYZ"
    // give "XY","Z".
    if (counts.sum() != shown.codePointCount(0, shown.length)) return null
    var idx = 0
    return counts.map { cp ->
        val end = shown.offsetByCodePoints(idx, cp)
        shown.substring(idx, end).also { idx = end }
    }
}

/**
 * 把 T9 拖选的窗口坐标 [start,end) 换算成（部件下标, 键位数）：
 * start 所在部件的下标，以及从该部件起点到 end 的音节所占键位总数。
 *
 * reading 的音节数与窗口长度不符或含非字母时，键位数为 -1；输入无效时返回 null。
 */
fun t9DragReselect(
    words: List<String>,
    reading: String,
    start: Int,
    end: Int,
): Pair<Int, Int>? {
    if (words.isEmpty()) return null
    // 部件须非空且每个字符各占一个码点，否则窗口坐标与音节对不上
    if (words.any { it.isEmpty() || it.length != it.codePointCount(0, it.length) }) return null
    val total = words.sumOf { it.length } // length of window
    if (start < 0 || end <= start || end > total) return null
    // start 落在哪个部件内以定位该部件，但允许[end]跨部件
    var idx = -1
    var comp = 0
    for ((i, p) in words.withIndex()) {
        if (start < comp + p.length) {
            idx = i; break
        }
        comp += p.length
    }
    if (idx < 0) return null
    val syls = reading.trim().split(' ').filter { it.isNotEmpty() }
    // 音节数须与窗口长度一致
    if (syls.size != total) return (idx to -1)
    // 仅接受 a–z（含ü）的音节
    if (syls.any { s -> s.any { c -> c !in 'a'..'z' && c != 'ü' } }) return (idx to -1)
    var ke = 0
    // Keys are counted from the start of the part that holds start, not from start itself. With
    // words "你好","世界", reading "ni hao shi jie", start 3 and end 4, the result is (1, 6) from
    // "shi" and "jie".
    syls.subList(comp, end).forEach { ke += it.length }
    return (idx to ke)
}

/** reading 的键位总数：只含字母（含ü）、空格和撇号时为字母个数，否则为 0。 */
fun t9KeysOfReading(comment: String): Int {
    val s = comment.trim()
    if (s.isEmpty()) return 0
    if (s.any { c -> c !in 'a'..'z' && c != 'ü' && c != ' ' && c != '\'' }) return 0
    // "ni'hao" yields 5, because the apostrophe is allowed but not counted.
    return s.count { c -> c in 'a'..'z' || c == 'ü' }
}
