/*
 * Holds all accumulated typing counts: per-day slot arrays keyed by local day number, running
 * totals of those slots, the hour, source and fix histograms, a 26×26 letter-mistake grid, best
 * records and per-combo counters. add keeps a day array, the totals and the best-day record in
 * step, and recordPick turns one pick and its correction marks into counts. encode writes
 * line-based key=value text, and decode reads it back while tolerating different array lengths.
 * copy and plus return detached objects that share no arrays with their sources, and the class
 * does no locking of its own.
 */
package com.melrorio.xime.stats

import com.melrorio.xime.rime.CorrectionMark
import com.melrorio.xime.rime.CorrectionMarks

/**
 * 键入统计的累计数据：按本地日序分天存放，另有分时、来源、纠错与组合的汇总。
 */
class TypingStatsData {

    /** 按本地日序存放的每日计数，每天 [DAY_SLOTS] 个槽（槽位见伴生对象中的常量）。 */
    val days = HashMap<Int, LongArray>()
    /** 全部日子各槽的总和。 */
    val total = LongArray(DAY_SLOTS)

    /** 按 24 小时汇总的字数（本地钟点）。 */
    val hours = LongArray(24)

    /** 按上屏来源汇总的字数。 */
    val sources = LongArray(Source.entries.size)

    /** 按纠错类别汇总：替换 / 缺字母 / 多字母 / 换位。 */
    val fixes = LongArray(Fix.entries.size)

    /** 最佳成绩：最快一分钟字数 / 最高单日字数 / 该日日序。 */
    var bestSpeed = 0L
    var bestDayChars = 0L
    /**
     * A bestDayChars of 0 with a bestDay of 0 means no day has been recorded yet.
     */
    var bestDay = 0

    /**
     * 字母错配计数 [a][b]：a 是实际敲出的字母，b 是正确字母（多敲的字母记在 [a][a]）。
     */
    val wrongPairs = LongArray(26 * 26)

    /** 按组合 id 汇总的统计（[ComboStats.counts] 的槽位见伴生对象中的 COMBO_* 常量）。 */
    val combos = LinkedHashMap<String, ComboStats>()

    /** Where committed text came from. */
    enum class Source(val label: String) {
        // The ordinal indexes sources, and encode writes sources by position, so the entry order
        // is also the stored order.
        KEYBOARD("键盘"),
        HANDWRITING("手写"),
        VOICE("语音"),
    }

    /** Kinds of typo the engine corrected, in the order of [fixes]. */
    enum class Fix(val label: String) {
        /**
         * The order matches the indices 0 to 3 that recordPick uses in fixes.
         */
        REPLACE("替换"),
        MISSING("缺字母"),
        EXTRA("多字母"),
        SWAP("换位"),
    }

    class ComboStats(val id: String, var label: String, val counts: LongArray) {
        /**
         * Gives counts exactly COMBO_SLOTS zeroed entries; onCommit and decode both build entries
         * this way.
         */
        constructor(id: String, label: String) : this(id, label, LongArray(COMBO_SLOTS))
    }

    fun add(day: Int, slot: Int, value: Long) {
        // Adding zero returns before day(), so no empty day entry is created.
        if (value == 0L) return
        val a = day(day)
        a[slot] += value
        total[slot] += value
        // A day replaces the record only when it strictly exceeds it, so ties keep the earlier
        // best day.
        if (slot == TYPED && a[slot] > bestDayChars) {
            bestDayChars = a[slot]
            bestDay = day
        }
    }

    /**
     * Creates a zeroed DAY_SLOTS array on first use of a day.
     */
    private fun day(day: Int): LongArray = days.getOrPut(day) { LongArray(DAY_SLOTS) }

    /**
     * Returns 0 for a day without an entry, and creates none.
     */
    fun chars(day: Int): Long = days[day]?.get(TYPED) ?: 0L

    /** 有上屏字数的组合，按字数从多到少。 */
    fun comboList(): List<ComboStats> =
        combos.values
            .filter { it.counts[COMBO_TYPED] > 0L }
            .sortedByDescending { it.counts[COMBO_TYPED] }

    /**
     * Every array is copied and each combo is rebuilt, so changing the copy never touches this
     * object.
     */
    fun copy(): TypingStatsData = TypingStatsData().also {
        for ((d, a) in days) it.days[d] = a.copyOf()
        total.copyInto(it.total)
        hours.copyInto(it.hours)
        sources.copyInto(it.sources)
        fixes.copyInto(it.fixes)
        wrongPairs.copyInto(it.wrongPairs)
        it.bestSpeed = bestSpeed
        it.bestDayChars = bestDayChars
        it.bestDay = bestDay
        for ((id, c) in combos) it.combos[id] = ComboStats(c.id, c.label, c.counts.copyOf())
    }

    fun encode(): String {
        // decode skips this header because the key v matches none of its branches.
        val sb = StringBuilder("v=1\ntotal=")
        sb.append(total.joinToString(","))
        sb.append("\nhours=")
        sb.append(hours.joinToString(","))
        sb.append("\nsources=")
        sb.append(sources.joinToString(","))
        sb.append("\nfixes=")
        sb.append(fixes.joinToString(","))
        sb.append("\npairs=")
        // 只写非零的错配格。
        sb.append(wrongPairs.indices.filter { wrongPairs[it] > 0L }.joinToString(",") { "$it:${wrongPairs[it]}" })
        sb.append("\nbest=")
        sb.append(bestSpeed)
        sb.append(',')
        sb.append(bestDayChars)
        sb.append(',')
        sb.append(bestDay)
        sb.append('\n')
        for ((id, c) in combos) {
            sb.append("c/")
            sb.append(id)
            sb.append('=')
            sb.append(c.counts.joinToString(","))
            sb.append(';')
            // decode reads line by line and splits the counts from the label at the first ';', so
            // line breaks in the label are flattened here.
            sb.append(c.label.replace('\n', ' ').replace('\r', ' '))
            sb.append('\n')
        }
        // Days are written in ascending order as d<day>=slots.
        for (d in days.keys.sorted()) {
            sb.append('d')
            sb.append(d)
            sb.append('=')
            sb.append(days.getValue(d).joinToString(","))
            sb.append('\n')
        }
        return sb.toString()
    }

    /** 返回本数据与 [other] 合并后的新副本，两者都不改动。 */
    fun plus(other: TypingStatsData): TypingStatsData {
        // Starts from a deep copy of this object, so neither input changes.
        val r = copy()
        val o = r.combos
        for ((d, a) in other.days) {
            val t = r.day(d)
            for (i in a.indices) t[i] += a[i]
        }
        for (i in total.indices) r.total[i] += other.total[i]
        for (i in hours.indices) r.hours[i] += other.hours[i]
        for (i in sources.indices) r.sources[i] += other.sources[i]
        for (i in fixes.indices) r.fixes[i] += other.fixes[i]
        for (i in wrongPairs.indices) r.wrongPairs[i] += other.wrongPairs[i]
        for ((id, c) in other.combos) {
            val existing = o[id]
            if (existing == null) {
                o[id] = ComboStats(c.id, c.label, c.counts.copyOf())
                continue
            }
            val counts = existing.counts
            // 两边最后使用日相同时，那一天只算一次。
            val sameDay = if (counts[COMBO_VISITS] > 0L && c.counts[COMBO_VISITS] > 0L &&
                counts[COMBO_LAST_DAY] == c.counts[COMBO_LAST_DAY]) 1 else 0
            for (i in 0 until COMBO_SLOTS) {
                when (i) {
                    COMBO_VISITS -> counts[i] = c.counts[i] - sameDay + counts[i]
                    COMBO_LAST_DAY -> counts[i] = maxOf(counts[i], c.counts[i])
                    else -> counts[i] += c.counts[i]
                }
            }
            // The label from other wins; ensureLoaded passes the in-memory data as other, so the
            // live label replaces the file's.
            existing.label = c.label
        }
        r.bestSpeed = maxOf(bestSpeed, other.bestSpeed)
        // Recomputed from the merged days, because a day present on both sides can exceed either
        // side's record.
        for ((d, a) in r.days) {
            val c = a[TYPED]
            if (c > r.bestDayChars) {
                r.bestDayChars = c
                r.bestDay = d
            }
        }
        // Keeps other's record if it is still higher, for example a day whose array this merge
        // never saw.
        if (other.bestDayChars > r.bestDayChars) {
            r.bestDayChars = other.bestDayChars
            r.bestDay = other.bestDay
        }
        return r
    }

    /**
     * 记一次候选挑选；correction 为纠错标记串，含非保留标记时按类别计入 [fixes] 与 [wrongPairs]。
     */
    fun recordPick(day: Int, index: Int, correction: String) {
        add(day, PICKS, 1L)
        if (index == 0) add(day, FIRST_PICKS, 1L)
        // An unparseable correction gives an empty list, and all() on an empty list is true, so it
        // is counted like a correction with only Keep and Gap marks.
        if (correction.isEmpty()) return
        val marks = runCatching { CorrectionMarks.parse(correction) }.getOrDefault(emptyList())
        if (marks.all { it is CorrectionMark.Keep || it is CorrectionMark.Gap }) return
        // FIX_PICKS counts the pick once, while the loop below counts each mark separately in
        // fixes.
        add(day, FIX_PICKS, 1L)
        for (mark in marks) {
            when (mark) {
                is CorrectionMark.Replace -> {
                    fixes[0] += 1L
                    val typed = letter(mark.typed)
                    val correct = letter(mark.correct)
                    // Letters outside a–z still count in fixes but are left out of wrongPairs.
                    if (typed >= 0 && correct >= 0) wrongPairs[typed * 26 + correct] += 1L
                }
                is CorrectionMark.Missing -> fixes[1] += 1L
                is CorrectionMark.Extra -> {
                    fixes[2] += 1L
                    val extra = letter(mark.letter)
                    // An extra letter is stored on the diagonal, at [letter][letter].
                    if (extra >= 0) wrongPairs[extra * 26 + extra] += 1L
                }
                is CorrectionMark.Swap -> fixes[3] += 1L
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Reads what [encode] wrote. Arrays stored longer or shorter than now (an older version)
         * fill what both have; unknown lines are skipped.
         */
        fun decode(text: String): TypingStatsData {
            val data = TypingStatsData()
            // A non-numeric field throws here and aborts the whole decode; ensureLoaded catches
            // that and discards the file.
            fun longs(value: String): List<Long> = if (value.isEmpty()) emptyList() else value.split(',').map { it.trim().toLong() }
            // Extra stored values past the array size are dropped, and missing ones stay 0.
            fun fill(target: LongArray, value: String) = longs(value).take(target.size).forEachIndexed { i, v -> target[i] = v }
            for (line in text.lineSequence()) {
                val eq = line.indexOf('=')
                // Skips lines without '=' or with an empty key, including the blank line after the
                // final newline.
                if (eq <= 0) continue
                val key = line.substring(0, eq)
                val value = line.substring(eq + 1)
                when {
                    key == "total" -> fill(data.total, value)
                    key == "hours" -> fill(data.hours, value)
                    key == "sources" -> fill(data.sources, value)
                    key == "fixes" -> fill(data.fixes, value)
                    key == "pairs" -> if (value.isNotEmpty()) value.split(',').forEach { pair ->
                        val index = pair.substringBefore(':').toInt()
                        // Indices outside 0..675 are ignored.
                        if (index in data.wrongPairs.indices) data.wrongPairs[index] = pair.substringAfter(':').toLong()
                    }
                    key == "best" -> longs(value).let { best ->
                        data.bestSpeed = best.getOrElse(0) { 0L }
                        data.bestDayChars = best.getOrElse(1) { 0L }
                        // Missing best entries default to 0.
                        data.bestDay = best.getOrElse(2) { 0L }.toInt()
                    }
                    key.startsWith("c/") -> {
                        val id = key.substring(2)
                        // Without a ';' the label is empty and the whole value is read as counts.
                        val combo = ComboStats(id, value.substringAfter(';', ""))
                        fill(combo.counts, value.substringBefore(';'))
                        data.combos[id] = combo
                    }
                    // Checked after c/, so combo lines never reach here; keys like d followed by a
                    // non-number are ignored.
                    key.startsWith("d") -> key.substring(1).toIntOrNull()?.let { day -> fill(data.day(day), value) }
                }
            }
            return data
        }

        /** 每日槽位：上屏字数。 */
        const val TYPED = 0
        /** 每日槽位：删除路径提交的字数。 */
        const val DELETE = 1
        /** 每日槽位：选词次数。 */
        const val PICKS = 4
        /** 每日槽位：首选命中次数。 */
        const val FIRST_PICKS = 5
        /** 每日槽位：带纠错的选词次数。 */
        const val FIX_PICKS = 7
        /** 每日槽位：连续键入的间隔总时（毫秒）。 */
        const val WORD_GAP = 8
        /** 每日槽位：带间隔计时的字数。 */
        const val CHAR_TIME = 9
        /** 每日槽位：按键打出的字数。 */
        const val CHAR_KEYS = 10
        /**
         * Changing this length stays compatible with stored files, because fill copies only the
         * overlap.
         */
        const val DAY_SLOTS = 11

        const val COMBO_TYPED = 0
        /**
         * TypingStats.onCommit adds the timed gaps in ms to KEY_TIME and the characters those gaps
         * covered to KEY_TIME2, mirroring the daily WORD_GAP and CHAR_TIME slots.
         */
        const val COMBO_KEY_TIME = 1
        const val COMBO_KEY_TIME2 = 2
        const val COMBO_KEY_PRESSES = 3
        const val COMBO_KEY_DELETES = 4
        const val COMBO_KEYS = 5
        const val COMBO_PICKS = 6
        const val COMBO_FIRST_PICKS = 7
        /** 使用过的天数。 */
        const val COMBO_VISITS = 8
        /** 最后使用的日序。 */
        const val COMBO_LAST_DAY = 9
        const val COMBO_SLOTS = 10

        /** a–z（不分大小写）映射为 0–25，其他字符为 -1。 */
        private fun letter(c: Char): Int {
            // For example, C becomes c and gives 2; a digit gives a value outside 0..25 and so
            // returns -1.
            val i = c.lowercaseChar() - 'a'
            return if (i in 0 until 26) i else -1
        }
    }
}
