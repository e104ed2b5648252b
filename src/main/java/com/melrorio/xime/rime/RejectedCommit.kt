/*
 * Tracks one learned commit that contains Han characters and reports when the user deletes it
 * right away, either by backspacing over every character or by clearing it, returning the trimmed
 * word. committed() starts tracking and resets the deleted count. beforeBackspace() and
 * beforeClear() first check that the text before the cursor still ends with the undeleted part,
 * and otherwise stop tracking. All state is guarded by the instance lock.
 */
package com.melrorio.xime.rime

/**
 * 跟踪最近一次学习过且含汉字的提交，以便在它随即被删除时找出对应的用户词。
 */
class RejectedCommit {
    private var pending: String? = null
    private var deleted = 0

    /** 记录一次提交；只有学习过且含汉字的文字才会被跟踪。 */
    @Synchronized
    fun committed(text: String, learned: Boolean) {
        pending = if (learned && hasHan(text)) text else null
        deleted = 0
    }

    /** 跟踪中的提交尚未被退格删除的长度。 */
    @Synchronized
    fun neededLength(): Int = pending?.let { it.length - deleted } ?: 0

    @Synchronized
    fun clear() {
        pending = null
        deleted = 0
    }

    /** 每次退格前调用；整段提交被逐字删完时返回对应的学习词。 */
    @Synchronized
    fun beforeBackspace(textBeforeCursor: CharSequence?, hasSelection: Boolean): String? {
        val before = pending ?: return null
        // Example: if pending is "你好," and deleted is 1, expected is "你好".
        val expected = before.substring(0, before.length - deleted)
        if (hasSelection || textBeforeCursor?.endsWith(expected) != true) {
            clear()
            return null
        }
        // Counts a surrogate pair as two chars, so deleted stays in String index units.
        val backspace = Character.charCount(Character.codePointBefore(expected, expected.length))
        deleted += backspace
        if (deleted < before.length) return null
        clear()
        return learnedWord(before)
    }

    /** 整段清除前调用；光标前仍是未删除的部分时返回对应的学习词。 */
    @Synchronized
    fun beforeClear(textBeforeCursor: CharSequence?): String? {
        val before = pending ?: return null
        val expected = before.substring(0, before.length - deleted)
        clear()
        return if (textBeforeCursor?.endsWith(expected) == true) learnedWord(before) else null
    }

    companion object {
        internal fun hasHan(text: String): Boolean =
            text.codePoints().anyMatch { Character.UnicodeScript.of(it) == Character.UnicodeScript.HAN }

        /** 去掉首尾的非字母数字字符；剩余为空时返回 null。 */
        internal fun learnedWord(text: String): String? {
            var start = 0
            var end = text.length
            // Trims by code point, so "，你好！" yields "你好".
            while (start < end && !Character.isLetterOrDigit(text.codePointAt(start))) {
                start += Character.charCount(text.codePointAt(start))
            }
            while (end > start && !Character.isLetterOrDigit(text.codePointBefore(end))) {
                end -= Character.charCount(text.codePointBefore(end))
            }
            return text.substring(start, end).takeIf { it.isNotEmpty() }
        }
    }
}
