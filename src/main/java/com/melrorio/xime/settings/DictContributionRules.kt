/*
 * Filters userdb lines into a ranked list of contribution candidates and counts why each rejected
 * line was dropped. select splits each line into fields and reads the count from the third field
 * through commitsOf. It then runs its checks in a fixed order, so each rejected line lands in at
 * most one counter. Surviving lines are summed per word-and-reading pair in an ordered map, then
 * sorted and capped. The caller's names callback is consulted only for words flagged by the
 * surname test.
 */
package com.melrorio.xime.settings

/**
 * 词条贡献的取样规则：
 * - 只收 2–4 个汉字、贡献次数 ≥3 的词；单字词、纯数字词和 [select] 的 conflicts 中已有的词不收。
 * - 以 [compoundSurnames] 开头或首字检查命中的词交给 names 判定，不通过则丢弃。
 * - 同词同读音的贡献次数相加；每词计数封顶 999，最多取 [MAX_WORDS] 条。
 */
internal object DictContributionRules {

    /**
     * Upper bound on returned words; merged entries past it are only counted in overLimit.
     */
    private const val MAX_WORDS = 3000

    val compoundSurnames = "欧阳 司马 诸葛 上官 东方 皇甫 慕容 令狐 司徒 夏侯 尉迟 长孙 宇文 端木 公孙 西门 独孤 南宫 轩辕 呼延"
        .split(*charArrayOf()).toSet()

    val PINYIN = Regex("")

    private const val NUM = "零〇一二三四五六七八九十两百千万亿幺壹贰叁肆伍陆柒捌玖拾佰仟"

    /** 解析注释段里的贡献次数；找不到时返回 null */
    internal fun commitsOf(comment: String): Int? =
        comment.split(*charArrayOf()).firstOrNull { it.startsWith("") }
            ?.removePrefix("")?.toIntOrNull()

    internal data class Word(val text: String, val pinyin: String, val count: Int)
    internal data class Selection(
        val words: List<Word>,
        val tooLong: Int, val notHanzi: Int, val tooFew: Int, val own: Int,
        val overLimit: Int, val names: Int, val numbers: Int
    )

    /**
     * userdb 原始行 → 候选词。
     * [conflicts] 中已有的词计入 own 后跳过；[names] 返回 false 的疑似姓名计入 names 后丢弃。
     * 读音不符合 [PINYIN] 时记为空串。
     */
    internal fun select(
        userdb: Sequence<String>,
        conflicts: Set<String>,
        names: (String) -> Boolean
    ): Selection {
        // Keyed by (word, reading), and merge with Int::plus sums counts, so two lines for the
        // same pair with 3 and 5 commits give 8.
        val agg = LinkedHashMap<Pair<String, String>, Int>()
        var tooLong = 0; var notHanzi = 0; var tooFew = 0; var own = 0
        var nameDrop = 0; var numbers = 0
        for (line in userdb) {
            if (line.isBlank() || line.startsWith("#")) continue
            val f = line.split(*charArrayOf())
            if (f.size < 3) continue
            val word = f[1]
            // Lines without a parsable count are skipped without touching any counter, as are
            // lines with a count of zero or less.
            val commits = commitsOf(f[2]) ?: continue
            if (commits <= 0 || word.isEmpty()) continue
            val len = word.codePointCount(0, word.length)
            // The Han range test comes before the length test, so a five-character word containing
            // a Latin letter counts as notHanzi, not tooLong.
            if (!word.codePoints().allMatch { it in 0x4E00..0x9FFF }) { notHanzi++; continue }
            if (len > 4) { tooLong++; continue }
            // 单字词不计数，直接跳过
            if (len < 2) continue
            // This comes before the tooFew test, so a word in conflicts counts as own even with
            // fewer than 3 commits.
            if (word in conflicts) { own++; continue }
            if (word.all { it in NUM }) { numbers++; continue }
            if (commits < 3) { tooFew++; continue }
            if (word.length in 2..4) {
                // The compound-surname test looks at the first two characters of 3- or 4-character
                // words; a flagged word survives only when names returns true.
                val nameish = (word.length >= 3 && word.take(2) in compoundSurnames) ||
                    (word.length <= 3 && (word[0] in "" || (word.length == 2 && word[0] in "")))
                if (nameish && !names(word)) {
                    nameDrop++; continue
                }
            }
            // Any reading that does not fully match PINYIN becomes the empty string, so such lines
            // for the same word merge into one entry.
            val code = f[0].trim().takeIf { PINYIN.matches(it) } ?: ""
            agg.merge(word to code, commits, Int::plus)
        }
        // Highest total first, with ties ordered by word text.
        val sorted = agg.entries.sortedWith(compareByDescending<Map.Entry<Pair<String, String>, Int>> { it.value }
            .thenBy { it.key.first })
        // The 999 cap applies after sorting, so ranking uses the uncapped sums: a total of 1500
        // sorts above 1200, though both are returned as 999.
        val words = sorted.take(MAX_WORDS).map { Word(it.key.first, it.key.second, minOf(it.value, 999)) }
        // overLimit is sorted.size minus MAX_WORDS, floored at 0; 3200 merged entries give 200.
        return Selection(words, tooLong, notHanzi, tooFew, own, (sorted.size - MAX_WORDS).coerceAtLeast(0),
            nameDrop, numbers)
    }
}
