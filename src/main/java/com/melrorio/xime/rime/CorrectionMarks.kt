/*
 * Converts correction-mark strings into flat lists of CorrectionMark values. parse and
 * doublePinyinFull split on spaces, put a Gap between segments and keep plain segments letter by
 * letter. They send each typed=target segment to align, although doublePinyinFull first tries a
 * per-letter check against the scheme's code. doublePinyin instead rewrites the string, putting
 * each target's double-pinyin code in its place. align is an edit distance with adjacent swaps,
 * followed by a backtrace.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.settings.DoublePinyinScheme

/**
 * 改正标记串：由空格分隔的若干段组成。
 * 1. `用户键=目标` 段：把用户键与目标逐位对齐，标成保留 / 替换 / 漏写 / 多键 / 交换；
 * 2. 不含 `=` 的段：逐字保留；
 * 3. 段与段之间插入 [CorrectionMark.Gap]。
 *
 * 纯函数、无 Android 依赖。
 */
object CorrectionMarks {

    /**
     * 逐位对齐 [typed]（用户键入）与 [correct]（目标编码），给出标记列表。
     *
     * 动态规划求最小编辑次数（替换 / 插入 / 删除统一计费，另计相邻交换），再从串尾回溯出
     * 一条最优路径：依次优先保留、交换、替换、漏写，其余记为多键。
     */
    fun align(typed: String, correct: String): List<CorrectionMark> {
        val n = typed.length
        val m = correct.length
        // 编辑距离：typed 前 i 位 vs correct 前 j 位的最小编辑次数
        val dp = Array(n + 1) { IntArray(m + 1) }
        // Row 0 and column 0 cost one edit per letter: deleting all i typed keys, or inserting all
        // j target letters.
        for (i in 0..n) dp[i][0] = i
        for (j in 0..m) dp[0][j] = j
        for (i in 1..n) {
            for (j in 1..m) {
                // A diagonal step is free when the letters match and costs one replacement
                // otherwise. The other two candidates count an extra typed key or a missing target
                // letter.
                val sub = dp[i - 1][j - 1] + if (typed[i - 1] == correct[j - 1]) 0 else 1
                var best = minOf(sub, dp[i - 1][j] + 1, dp[i][j - 1] + 1)
                // 相邻交换（Damerau）：typed 末两位与 correct 末两位互为对调且两字母不同时，记一步编辑
                if (i > 1 && j > 1 && typed[i - 1] == correct[j - 2] && typed[i - 2] == correct[j - 1] && typed[i - 1] != typed[i - 2]) {
                    // Swapping two adjacent, distinct keys counts as one edit, so "ab" against
                    // "ba" scores 1 rather than the 2 of two replacements.
                    best = minOf(best, dp[i - 2][j - 2] + 1)
                }
                dp[i][j] = best
            }
        }
        // 回溯：从 (n,m) 走到 (0,0)，标记逆序收集，最后反转
        val marks = ArrayList<CorrectionMark>()
        var i = n
        var j = m
        // Example: typed "zh" against "zhi" starts at (2,3) with dp 1. Only the missing-letter
        // test dp[2][2]+1 holds there, giving Missing('i'). Two Keep steps follow, so the result
        // reads Keep z, Keep h, Missing i.
        while (i > 0 || j > 0) {
            when {
                i > 0 && j > 0 && typed[i - 1] == correct[j - 1] && dp[i][j] == dp[i - 1][j - 1] ->
                    marks.add(CorrectionMark.Keep(typed[i - 1]))
                // 交换：消耗 typed、correct 各两位，记下 correct 的这两位
                i > 1 && j > 1 && typed[i - 1] == correct[j - 2] && typed[i - 2] == correct[j - 1]
                    && typed[i - 1] != typed[i - 2]
                    && dp[i][j] == dp[i - 2][j - 2] + 1 -> {
                    // A swap consumes two positions on each side and skips the stepping block
                    // below, which has no swap case.
                    marks.add(CorrectionMark.Swap(correct.substring(j - 2, j)))
                    i -= 2; j -= 2
                    continue
                }
                i > 0 && j > 0 && dp[i][j] == dp[i - 1][j - 1] + 1 ->
                    marks.add(CorrectionMark.Replace(typed[i - 1], correct[j - 1]))
                j > 0 && dp[i][j] == dp[i][j - 1] + 1 ->
                    marks.add(CorrectionMark.Missing(correct[j - 1]))
                else ->
                    marks.add(CorrectionMark.Extra(typed[i - 1]))
            }
            when {
                // These tests repeat the ones above in the same order, so the indices move as the
                // mark just added implies: diagonally for Keep and Replace, left for Missing, up
                // for Extra.
                i > 0 && j > 0 && typed[i - 1] == correct[j - 1] && dp[i][j] == dp[i - 1][j - 1] -> {
                    i--; j--
                }
                i > 0 && j > 0 && dp[i][j] == dp[i - 1][j - 1] + 1 -> { i--; j-- }
                j > 0 && dp[i][j] == dp[i][j - 1] + 1 -> j--
                else -> i--
            }
        }
        // Marks were gathered from the end, and asReversed returns them in reading order as a
        // reversed view.
        return marks.asReversed()
    }

    /**
     * 标记串逐段改写：`用户键=目标` 段的目标换成 [scheme] 下的双拼码（无码则原样保留），
     * 其余段不变。
     */
    fun doublePinyin(marks: String, scheme: DoublePinyinScheme): String =
        marks.split(' ').joinToString(" ") { seg ->
            val eq = seg.indexOf('=')
            if (eq < 0) return@joinToString seg
            val right = seg.substring(eq + 1)
            // Only the text after the first '=' is rewritten. It is lowercased with ü as v before
            // the lookup and kept as typed when the scheme has no code.
            seg.substring(0, eq + 1) + (scheme.code(right.lowercase().replace('ü', 'v')) ?: right)
        }

    /**
     * 双拼模式专用的对齐：目标有双拼码时，按码位逐字母标注——用户键恰为两位且与该字母
     * 所对照的码位相符即 [CorrectionMark.Keep]，否则 [CorrectionMark.Missing]；
     * 目标无双拼码时退回 [align]。不含 `=` 的段逐字保留。
     */
    fun doublePinyinFull(marks: String, scheme: DoublePinyinScheme): List<CorrectionMark> {
        // Trimming and dropping empty pieces keeps repeated spaces from producing empty segments
        // or extra Gaps.
        val segs = marks.trim().split(' ').filter { it.isNotEmpty() }
        return buildList {
            for ((seg, s) in segs.withIndex()) {
                if (seg > 0) add(CorrectionMark.Gap)
                val eq = s.indexOf('=')
                if (eq < 0) {
                    for (ch in s) add(CorrectionMark.Keep(ch))
                    continue
                }
                val user = s.substring(0, eq)
                val right = s.substring(eq + 1)
                val code = scheme.code(right.lowercase().replace('ü', 'v'))
                if (code == null) {
                    // 目标无双拼码：逐位对齐
                    addAll(align(user, right))
                    continue
                }
                // 目标前 inBound 个字母对照码的第一位，其余字母对照第二位
                val inBound = if (right.startsWith("") || right.startsWith("") || right.startsWith("")) 2 else 1
                var p = 0
                for (k in right.indices) {
                    val ch = right[k]
                    val komit = if (p < inBound) 0 else 1
                    // Each target letter is checked against one code key: the first key for
                    // letters before inBound, the second after. A letter is Keep only when exactly
                    // two keys were typed and the key in that position matches.
                    val ok = user.length == 2 && user[komit] == code[komit]
                    add(if (ok) CorrectionMark.Keep(ch) else CorrectionMark.Missing(ch))
                    p++
                }
            }
        }
    }

    /** 解析标记串；空白串 → 空表。 */
    fun parse(marks: String): List<CorrectionMark> {
        if (marks.isBlank()) return emptyList()
        val out = ArrayList<CorrectionMark>()
        val segs = marks.trim().split(' ').filter { it.isNotEmpty() }
        for ((seg, s) in segs.withIndex()) {
            if (seg > 0) out.add(CorrectionMark.Gap)
            val eq = s.indexOf('=')
            if (eq < 0) {
                for (ch in s) out.add(CorrectionMark.Keep(ch))
            } else {
                // Unlike doublePinyinFull, parse always aligns letter by letter here, whatever the
                // scheme.
                out.addAll(align(s.substring(0, eq), s.substring(eq + 1)))
            }
        }
        return out
    }

}
