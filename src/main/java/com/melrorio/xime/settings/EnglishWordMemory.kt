/*
 * Keeps English words the user has taken, optionally with trailing digits, as lines in a memory
 * file under the given directory, and removes a word from a demoted-word file when it is taken
 * again. remember and rememberWithDigits read the whole file, skip an entry equal to the last
 * line, and otherwise append; once the file has reached MAX lines they instead rewrite it through
 * compact and write. All public methods are synchronized on the object, and file errors inside
 * runCatching are dropped.
 */
package com.melrorio.xime.settings

import java.io.File

/**
 * 英文采词记忆：记忆行写入 `cyime_en_memory.txt`，去重 + 上限，超限压缩重写。失败静默。
 */
object EnglishWordMemory {

    /** 可学的字面词：2–40 个字母（无数字）。 */
    private val WORD = Regex("[A-Za-z]{2,40}")
    /** 记忆行：字母词 + 尾随数字。 */
    private val STORED = Regex("[A-Za-z]{2,40}[0-9]{0,12}")
    /** 行尾字母词 + 尾随数字（如 `com520` → com / 520）。 */
    private val WORD_DIGITS = Regex("(?<![A-Za-z0-9])([A-Za-z]{2,40})([0-9]{1,12})$")
    /** 行尾 token（字母 + 尾随数字）。 */
    private val TYPED = Regex("(?<![A-Za-z0-9])[A-Za-z]{2,40}[0-9]{0,12}$")
    /**
     * Once the file has this many lines, the next entry compacts the file to at most 2000 lines
     * instead of appending.
     */
    private const val MAX = 4000

    /** 可学条目：含大写的 ≥2 个字母即可，全小写须 ≥4。 */
    internal fun isLearnable(w: String): Boolean =
        WORD.matches(w) && (w.any { it.isUpperCase() } || w.length >= 4)

    /** 行尾字母词 + 尾随数字拆为 (词, 数字)；无尾数字或词不可学 → null。 */
    internal fun wordWithDigits(uc: String): Pair<String, String>? {
        // The lookbehind stops a match from starting inside a longer token: "hi com520" gives
        // ("com", "520"), but "a1com520" gives null.
        val m = WORD_DIGITS.find(uc) ?: return null
        if (!isLearnable(m.groupValues[1])) return null
        return m.groupValues[1] to m.groupValues[2]
    }

    /** 压缩：去空白、只留合法记忆行，按最近出现去重，保留最近 2000 条（原顺序）。 */
    internal fun compact(lines: List<String>): List<String> =
        lines.map { it.trim() }
            .filter { STORED.matches(it) }
            .asReversed()
            .distinct()
            .take(2000)
            .asReversed()

    /** 安全写回：先写临时文件再改名。 */
    private fun write(f: File, lines: List<String>) {
        val tmp = File(f.parentFile, "${f.name}.tmp")
        tmp.writeText(lines.joinToString("") { it + "\n" })
        // If the rename fails, the target is deleted and the rename retried, so the file is
        // briefly missing between those steps.
        if (!tmp.renameTo(f)) { f.delete(); tmp.renameTo(f) }
    }

    /** 记住采词（大小写原样）；写前 undemote。 */
    @Synchronized
    fun remember(dir: File, raw: String) {
        // This runs before the checks below, so even a rejected raw is taken off the demoted list.
        undemote(dir, raw)
        if (!STORED.matches(raw)) return
        // Learnability is judged on the letters only: "Java8" is checked as "Java" but stored as
        // "Java8".
        val word = raw.dropLastWhile { it in '0'..'9' }
        if (!isLearnable(word)) return
        return runCatching {
            val f = File(dir, "cyime_en_memory.txt")
            val lines = if (f.exists()) f.readLines() else emptyList()
            // Only a repeat of the very last line is skipped; older duplicates stay until compact
            // removes them.
            if (lines.lastOrNull() == raw) return
            if (lines.size >= MAX) write(f, compact(lines + raw)) else f.appendText("$raw\n")
        }.getOrDefault(Unit)
    }

    /**
     * 记住带数字变体（词 + 1–12 位数字）。若上一行是同一词带更短的数字前缀，则替换该行。
     */
    @Synchronized
    fun rememberWithDigits(dir: File, wordN: String, digits: String) {
        if (!isLearnable(wordN) || digits.isEmpty() || digits.length > 12) return
        if (!digits.all { it in '0'..'9' }) return
        val s = "$wordN$digits"
        runCatching {
            val f = File(dir, "cyime_en_memory.txt")
            val lines = if (f.exists()) f.readLines() else emptyList()
            val lastS = lines.lastOrNull()?.trim()
            if (lastS == s) return
            // A growing digit suffix replaces the previous line: last "com5" and new "com52" leave
            // a single "com52" line; the length check requires the previous line to carry at least
            // one digit.
            if (lastS != null && lastS.length > wordN.length && s.startsWith(lastS) &&
                lastS.startsWith(wordN) && lastS.drop(wordN.length).all { it in '0'..'9' }
            ) {
                write(f, lines.dropLast(1) + s)
                return
            }
            if (lines.size >= MAX) write(f, compact(lines + s)) else f.appendText("$s\n")
        }
    }

    /** 把某词（忽略大小写）从 demoted 列表中移除。 */
    @Synchronized
    fun undemote(dir: File, word: String) {
        val f = File(dir, "cyime_en_demoted.txt")
        if (!f.exists()) return
        runCatching {
            val lines = f.readLines()
            // Blank lines are dropped as well, and the file is rewritten only when the line count
            // changes.
            val kept = lines.map { it.trim() }.filter { it.isNotEmpty() && !it.equals(word, true) }
            if (kept.size != lines.size) write(f, kept)
        }
    }
}
