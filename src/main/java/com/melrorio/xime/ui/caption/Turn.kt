/*
 * Derives live state and joined text from its segments, recomputed on every read.
 */
package com.melrorio.xime.ui.caption

class Turn(
    val key: Long,
    val speaker: SpeakerUi?,
    val segments: List<SegmentUi>,
) {
    /**
     * Empty segments yield false.
     */
    val live: Boolean get() = segments.any { !it.confirmed }
    val text: String get() = segments.joinToString(separator = "") { it.text }
}
