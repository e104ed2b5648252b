/*
 * Turns raw typing counters into display strings: abbreviated counts, a per-combo detail line, an
 * optional speed and a plain-text share summary. Every combo value is read by position from its
 * counts array, and shareText chains shareRows, speedText and comboDetail to build one line per
 * combo. titles is a threshold table ordered by ascending min.
 */
package com.melrorio.xime.stats

import java.util.Locale
import kotlin.math.max

internal object TypingStatsText {
    data class Title(val min: Long, val badge: String, val name: String)

    val titles = listOf(
        Title(0, "🌱", "初来乍到"),
        Title(1_000, "✏️", "渐入佳境"),
        Title(10_000, "📝", "笔耕不辍"),
        Title(100_000, "📚", "下笔千言"),
        Title(500_000, "🏆", "著作等身"),
        Title(1_000_000, "👑", "百万字作者"),
    )

    /**
     * Values from 10,000 use the 万 unit and values from 100,000,000 use the 亿 unit, with one
     * decimal and a trailing .0 removed: 123,456 gives 12.3 万, 150,000,000 gives 1.5 亿 and 9,999
     * gives 9,999.
     */
    fun count(value: Long): String {
        return when {
            value >= 100_000_000L -> "${trim(value / 100_000_000.0)} 亿"
            value >= 10_000L -> "${trim(value / 10_000.0)} 万"
            else -> String.format(Locale.US, "%,d", value)
        }
    }

    fun comboDetail(item: TypingStatsData.ComboStats): String {
        val counts = item.counts
        val display = buildList {
            // The average appears only once counts[5] reaches 50; counts[4] is subtracted from
            // counts[3] and clamped at zero, so 300 and 50 over 100 shows 2.5.
            if (counts[5] >= 50L) {
                val netKeys = max(0L, counts[3] - counts[4])
                add("码长 ${(netKeys.toDouble() / counts[5]).to1()}")
            }
            if (counts[6] >= 20L) {
                val top1 = counts[7].toDouble() / counts[6]
                add("首选 ${percent(top1)}")
            }
            add("使用 ${counts[8]} 天")
            add("${count(counts[0])} 字")
        }
        return display.joinToString(" · ")
    }

    fun speedText(item: TypingStatsData.ComboStats): String? {
        val letters = item.counts[2]
        val activeMillis = item.counts[1]
        // Speed needs at least 30 seconds in counts[1] and a positive counts[2]; integer division
        // is used, so 600 over 120,000 ms gives 300.
        val speed = if (activeMillis >= 30_000L && letters > 0L) letters * 60_000L / activeMillis else null
        return speed?.let {
            val id = item.id
            // Only these English and Spanish ids get the letter-based unit.
            val unit = if (id.startsWith("kb/en/") || id.startsWith("kb/es/") || id == "hw/en" || id == "hw/es") {
                "字母/分"
            } else {
                "字/分"
            }
            "$it $unit"
        }
    }

    fun shareText(data: TypingStatsData, date: String): String {
        val sb = StringBuilder()
        sb.append("我的 CyIME 打字速度($date)\n")
        val rows = shareRows(data)
        rows.forEach { row ->
            sb.append(row.label).append("：")
            speedText(row)?.let { sb.append(it).append("，") }
            sb.append(comboDetail(row).replace(" · ", "，")).append('\n')
        }
        sb.append("仅含统计数字，不含输入内容 · CyIME 1.15.108")
        return sb.toString()
    }

    fun shareRows(data: TypingStatsData): List<TypingStatsData.ComboStats> {
        val all = data.comboList()
        // Combos with at least 100 in counts[0] are preferred; if none qualify, all combos are
        // used, and at most the first 10 are kept.
        val substantial = all.filter { it.counts[0] >= 100L }
        return substantial.ifEmpty { all }.take(10)
    }

    fun percent(value: Double): String {
        // The value is truncated, not rounded, and then clamped: 0.876 gives 87% and 1.2 gives
        // 100%.
        return "${(value * 100.0).toInt().coerceIn(0, 100)}%"
    }

    fun trim(value: Double): String {
        val s = String.format(Locale.US, "%.1f", value)
        // Rounding happens before the check, so 9.96 becomes 10.0 and then 10.
        return if (s.endsWith(".0")) s.dropLast(2) else s
    }

    private fun Double.to1(): String = String.format(Locale.US, "%.1f", this)

    fun countChars(text: String): Long {
        var count = 0L
        var i = 0
        while (i < text.length) {
            // Walking by code point makes a surrogate pair count once; whitespace is skipped.
            val cp = text.codePointAt(i)
            if (!Character.isWhitespace(cp)) count++
            i += Character.charCount(cp)
        }
        return count
    }
}
