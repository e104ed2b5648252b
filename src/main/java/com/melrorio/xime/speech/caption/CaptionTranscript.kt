/*
 * Holds one caption session's segments by segment number; mergeSpeakers moves every entry of one
 * speaker id to another and marks those entries confident.
 */
package com.melrorio.xime.speech.caption

/** 一场字幕的全部分段：段号 → 文字、时间、事件与说话人。 */
class CaptionTranscript {
    class Entry {
        var text: String = ""
        var startMs: Long = 0L
        var endMs: Long = 0L
        var event: String? = null
        var confirmed: Boolean = false
        var speakerId: Int? = null
        var confident: Boolean = true
    }

    val map = HashMap<Long, Entry>()

    /** 把 [from] 的段都归到 [to] 名下，并记为有把握。 */
    fun mergeSpeakers(from: Int, to: Int) {
        for (entry in map.values) {
            // Entries whose speakerId is null never match.
            if (entry.speakerId == from) {
                entry.speakerId = to
                entry.confident = true
            }
        }
    }
}
