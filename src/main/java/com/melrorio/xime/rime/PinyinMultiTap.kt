/*
 * Cycles a keypad key's letters: each press either inserts the group's first letter at the caret
 * or replaces the letter just before the caret with the next letter in the group.
 */
package com.melrorio.xime.rime

/** 数字盘轮候按键状态；同一按键间隔在 650ms 以内时轮换到下一个字母，否则开启新一轮。 */
class PinyinMultiTap {
    private var group = ""
    private var index = 0
    private var previousText = ""
    private var previousCaret = -1
    private var previousTime = Long.MIN_VALUE

    /** 返回写入字母后的文本与新的光标位置。 */
    fun press(
        text: String,
        caret: Int,
        letters: String,
        timeMs: Long,
    ): Pair<String, Int> {
        val continuing = group == letters &&
            text == previousText &&
            caret == previousCaret &&
            caret > 0 &&
            timeMs - previousTime in 0L..650L
        // The modulo wraps the cycle: with "abc", a continued press after 'c' writes 'a' again.
        index = if (continuing) (index + 1) % letters.length else 0
        val start = if (continuing) caret - 1 else caret
        val output = text.take(start) + letters[index] + text.drop(caret)
        group = letters
        previousText = output
        previousCaret = start + 1
        previousTime = timeMs
        return output to previousCaret
    }

    /**
     * Clearing group and previousCaret is enough, because the next press can then match neither
     * and so inserts fresh.
     */
    fun reset() {
        group = ""
        previousCaret = -1
    }
}
