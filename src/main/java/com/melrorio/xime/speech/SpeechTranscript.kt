/*
 * Keeps recognized text per segment sequence number in a sorted map and joins it into one display
 * string. Each update call cleans the incoming text with cleanSpeechText, stores it under its seq,
 * and rebuilds the whole text. text walks the regions in ascending seq order and uses the previous
 * region's boundary to choose how to join the next piece.
 */
package com.melrorio.xime.speech

import java.util.TreeMap

/** 按序号保存各 segment 的识别文本，并按边界拼接为展示文本。 */
internal class SpeechTranscript(
    val keepMarks: Boolean = false,
    val pauseMarks: Boolean = true,
) {
    data class Region(var text: String = "", var boundary: SpeechBoundary = SpeechBoundary.STOP)
    /**
     * Because this is a TreeMap, segments that arrive out of order are still joined in seq order.
     */
    val regions: TreeMap<Long, Region> = sortedMapOf<Long, Region>() as TreeMap<Long, Region>

    fun text(): String {
        val sb = StringBuilder()
        var prev = SpeechBoundary.STOP
        regions.values.forEach {
            // When marks are kept but pause marks are not, trailing pauseOnlyMarks are trimmed
            // from every region whose boundary is not STOP.
            val raw = if (keepMarks && !pauseMarks && it.boundary != SpeechBoundary.STOP) it.text.trimEnd(*pauseOnlyMarks)
            else it.text
            // An empty region adds no text but still passes its boundary on to the next region.
            if (raw.isEmpty()) { prev = it.boundary; return@forEach }
            if (keepMarks && sb.isNotEmpty() && prev != SpeechBoundary.STOP && sb.last() in "") {
                // 非句末合并时，将末尾标点改为停顿标点。
                val a = sb.last() == '.'
                sb.setLength(sb.length - 1); sb.append(if (a) ',' else '，')
            }
            if (keepMarks && sb.isNotEmpty() && sb.last() in "") {
                sb.append(raw.trimStart('，', '。', '？', '！', '、', '；', '：'))
            } else {
                // A space is always added unless the previous boundary is LIMIT. After LIMIT, a
                // space is added only between ASCII letters or digits and ASCII text. For example,
                // "ab" then "cd" gives "ab cd", while non-ASCII text joins directly.
                if (sb.isNotEmpty() && (prev != SpeechBoundary.LIMIT || Character.isLetterOrDigit(sb.last()) && sb.last().code < 128 && raw.first().code < 128)) sb.append(' ')
                sb.append(raw)
            }
            prev = it.boundary
        }
        return sb.toString()
    }

    fun update(seq: Long, cleanText: String, boundary: SpeechBoundary?): String {
        val region = regions.getOrPut(seq) { Region() }
        region.text = cleanSpeechText(cleanText, keepMarks)
        // A null boundary keeps the region's earlier boundary, which is STOP for a new region.
        if (boundary != null) { region.boundary = boundary }
        return text()
    }
}
