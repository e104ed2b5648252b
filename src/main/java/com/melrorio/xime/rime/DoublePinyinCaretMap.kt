/*
 * Maps caret positions between a displayed pinyin string and its raw double-pinyin keys. build
 * walks both strings together and records (display, raw) anchor pairs at separators, after each
 * matched spelling, and between the initial and final of two-key codes. It returns null when the
 * two strings cannot be aligned. The list always starts with (0,0), so the first() fallbacks in
 * both lookups have a value.
 */
package com.melrorio.xime.rime

import com.melrorio.xime.settings.DoublePinyinScheme

/**
 * 双拼显示偏移 ←→ 编码偏移映射：以 (显示偏移, 编码偏移) 锚点序列表示，
 * 锚点落在分隔符、拼写单元边界以及双码单元的声母/韵母分界处。
 */
class DoublePinyinCaretMap private constructor(private val points: List<Pair<Int, Int>>) {

    /** 编码偏移 → 显示偏移：取编码位相等的锚点，否则取最后一个更小的锚点，都没有则取首锚点。 */
    fun displayOffset(raw: Int): Int =
        (points.firstOrNull { it.second == raw } ?: points.lastOrNull { it.second < raw } ?: points.first()).first

    /** 显示偏移 → 编码偏移：落在锚点上即直读；否则取前后锚点中较近者（等距取后者）。 */
    fun rawOffset(display: Int): Int {
        points.firstOrNull { it.first == display }?.let { return it.second }
        val before = points.lastOrNull { it.first < display } ?: return points.first().second
        val after = points.firstOrNull { it.first > display } ?: return before.second
        // Example: anchors at display 2 and 4 are equally far from display 3, so the later
        // anchor's raw offset wins.
        return if (display - before.first < after.first - display) before.second else after.second
    }

    companion object {
        /** 对齐显示串与编码串；对不上时返回 null。 */
        fun build(display: String, raw: String, scheme: DoublePinyinScheme): DoublePinyinCaretMap? {
            val d = display.lowercase().replace('ü', 'v')
            val points = ArrayList<Pair<Int, Int>>()
            points.add(0 to 0)
            var di = 0
            var ri = 0
            while (di < d.length) {
                // A display separator consumes a raw separator only if one is present, so the
                // display may show separators the raw keys lack.
                if (d[di] == '\'') {
                    di++
                    if (ri < raw.length && raw[ri] == '\'') ri++
                    points.add(di to ri)
                    continue
                }
                if (ri < raw.length && raw[ri] == '\'') {
                    ri++
                    points.add(di to ri)
                    continue
                }
                if (ri >= raw.length) return null
                val segEnd = d.indexOf('\'', di).let { if (it < 0) d.length else it }
                var matched = false
                // 从最长的显示片段开始，找编码串当前位置上能匹配的双拼码
                for (e in segEnd downTo di + 1) {
                    val seg = d.substring(di, e)
                    val code = scheme.code(seg) ?: continue
                    if (raw.startsWith(code, ri)) {
                        val unit = DoublePinyinScheme.SPECIAL_INITIALS.firstOrNull { seg.startsWith(it) }?.length ?: 1
                        // For a two-key code, an extra anchor ties the end of the initial to the
                        // raw offset after the first key. The initial is a special initial's
                        // length, else one letter.
                        if (code.length == 2 && unit < seg.length) points.add(di + unit to ri + 1)
                        ri += code.length
                        di = e
                        matched = true
                        break
                    }
                }
                if (!matched) {
                    // 无码可配：按单个声母键或原字母逐键前进
                    val special = DoublePinyinScheme.SPECIAL_INITIALS.firstOrNull { d.startsWith(it, di) }
                    val initialCode = special?.let { scheme.initials[it] }
                    // A special initial whose key matches advances two display letters. Otherwise
                    // the display letter must equal the raw key, or alignment fails.
                    if (initialCode != null && raw[ri] == initialCode) di += 2
                    else if (d[di] == raw[ri]) di++
                    else return null
                    ri++
                }
                points.add(di to ri)
            }
            // 编码串剩余部分只允许分隔符，且末尾补一个锚点
            for (i in ri until raw.length) if (raw[i] != '\'') return null
            if (ri < raw.length) points.add(di to raw.length)
            return DoublePinyinCaretMap(points)
        }
    }
}
