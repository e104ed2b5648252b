/*
 * Holds one caption segment as Compose state: its text, confirmed flag, duration, speaker,
 * confidence and event label, plus a CaptionReveal that tracks the per-character fade. Setting
 * text matches the new string against the already revealed prefix using a
 * longest-common-subsequence table. Kept characters carry over their born and changedAt values,
 * while unmatched characters inside the revealed range restart at the current time. The setter
 * then writes the reveal's text, arrays and revealed count, and finally the plain text state.
 */
package com.melrorio.xime.ui.caption

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** UI 层的一段字幕，Compose State 直接驱动逐字渐显。 */
class SegmentUi(val id: Long, val wallMs: Long) {
    private val currentState = mutableStateOf("")
    var confirmed by mutableStateOf(false)
    val reveal = CaptionReveal()

    var durationMs by mutableStateOf(0L)
    var speakerId by mutableStateOf<Int?>(null)

    /** 说话人把握度，默认 true。 */
    var confident by mutableStateOf(true)

    /** 音频事件标签（空 = 无事件）。 */
    var event by mutableStateOf("")

    var text: String
        get() = currentState.value
        // 按"旧→新最长公共子序列"把已显字的渐显状态沿用到保留下的字
        // （新插入的字从 1/now 开始渐显），再置文本。
        set(newText) {
            // Read once, so every restarted character in one update shares the same start time.
            val now = System.currentTimeMillis()
            val reveal = reveal
            val revealedCount = reveal.revealed
            // If the reveal already holds this exact string, every fade timing is kept and only
            // currentState is written.
            if (newText != reveal.text) {
                // Only the revealed prefix counts as old; characters past revealed can never be
                // matched.
                val old = reveal.text.substring(0, revealedCount.intValue)
                // 新文本每个字在旧文本中对应的下标，-1 表示新插入的字
                val match = IntArray(newText.length) { -1 }
                if (old.isNotEmpty() && newText.isNotEmpty()) {
                    // lcs[i][j] is the LCS length of old from i and newText from j. It is filled
                    // backwards so each cell reads cells already computed, and the extra last row
                    // and column stay zero.
                    val lcs = Array(old.length + 1) { IntArray(newText.length + 1) }
                    for (i in old.length - 1 downTo 0) {
                        for (j in newText.length - 1 downTo 0) {
                            lcs[i][j] = if (old[i] == newText[j]) lcs[i + 1][j + 1] + 1
                            else maxOf(lcs[i + 1][j], lcs[i][j + 1])
                        }
                    }
                    var i = 0
                    var j = 0
                    // Equal characters are paired; otherwise the walk steps whichever side keeps
                    // the longer remaining LCS, and drops an old character on a tie. For old "abc"
                    // and new "axc", a pairs with 0 and c with 2, while x stays -1.
                    while (i < old.length && j < newText.length) {
                        if (old[i] == newText[j]) {
                            match[j] = i
                            i++
                            j++
                        } else if (lcs[i + 1][j] >= lcs[i][j + 1]) {
                            i++
                        } else {
                            j++
                        }
                    }
                }
                val lastMatched = match.indices.lastOrNull { match[it] >= 0 } ?: -1
                // Zero when nothing was revealed; otherwise it covers at least the last matched
                // character and the shorter length. For "abc" to "axc" that is max(3, 3) = 3. The
                // count never exceeds newText.length, so it always fits the new arrays.
                val count = if (old.isEmpty()) 0 else maxOf(lastMatched + 1, minOf(old.length, newText.length))
                val alphas = LongArray(newText.length)
                val starts = LongArray(newText.length)
                for (k in 0 until count) {
                    val from = match[k]
                    if (from >= 0) {
                        alphas[k] = reveal.born[from]
                        starts[k] = reveal.changedAt[from]
                    } else {
                        // An unmatched character inside the revealed range starts its fade again.
                        alphas[k] = 1L
                        starts[k] = now
                    }
                }
                reveal.textState.value = newText
                reveal.born = alphas
                reveal.changedAt = starts
                revealedCount.intValue = count
            }
            currentState.value = newText
        }
}
