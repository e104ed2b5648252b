package com.melrorio.xime.stats

/**
 * A way of typing that the stats count apart: a keyboard of a language ("kb/<language>/<layout>"),
 * handwriting of a language ("hw/<language>") or voice. [label] is what the stats screen shows.
 */
data class TypingStatsCombo(val id: String, val label: String) {
    companion object {
        val VOICE = TypingStatsCombo("voice", "语音")
    }
}
