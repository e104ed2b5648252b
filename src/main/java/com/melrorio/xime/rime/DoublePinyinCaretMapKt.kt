/*
 * Snaps a caret in raw double-pinyin keys to a legal boundary. The boundary set comes from
 * aligning the spaced reading against the raw keys and is then searched with floor and ceiling.
 */
@file:JvmName("DoublePinyinCaretMapKt")

package com.melrorio.xime.rime

import com.melrorio.xime.settings.DoublePinyinScheme
import java.util.TreeSet

/**
 * 把光标 [caret] 吸到编码串 [raw] 上的合法界：按读音 [reading] 逐段与 [raw] 对齐，
 * 收集分隔符两侧、每段末尾以及全拼段内每两个字母处的界。光标已在界上或越过最后一个界时原样返回；
 * 否则 [direction]>0 取上界，<0 取下界，0 取较近者（等距取上界）。
 */
fun snapDoublePinyinCaret(raw: String, reading: String, scheme: DoublePinyinScheme?, caret: Int, direction: Int = 0): Int {
    val anchors = TreeSet<Int>()
    anchors.add(0)
    var reg = 0
    fun skipSeps() {
        while (reg < raw.length && raw[reg] == '\'') {
            // Positions on both sides of each separator are legal.
            anchors.add(reg)
            reg++
            anchors.add(reg)
        }
    }

    skipSeps()
    for (seg in reading.lowercase().replace('ü', 'v').split(' ').filter { it.isNotEmpty() }) {
        val code = scheme?.code(seg)
        if (code != null && raw.startsWith(code, reg)) {
            // 双拼码段：整段只在末尾落界
            reg += code.length
        } else if (raw.startsWith(seg, reg)) {
            // 全拼段：段内每两个字母落一个界
            for (c in 2 until seg.length step 2) anchors.add(reg + c)
            // Example: a full spelling "zhong" starting at 0 adds anchors 2 and 4, then 5 at its
            // end.
            reg += seg.length
        } else break // 对不上：后续读音不再对齐
        anchors.add(reg)
        skipSeps()
    }
    val c = caret.coerceIn(0, raw.length)
    val hi = anchors.last()
    if (c in anchors || c > hi) return c
    val lo = anchors.floor(c) ?: 0
    val up = anchors.ceiling(c) ?: return c
    // Example: with anchors {0, 2, 5} and direction 0, caret 4 gives lo 2 and up 5 and picks 5.
    // Caret 3 picks 2.
    return if (direction > 0 || direction >= 0 && c - lo >= up - c) up else lo
}
