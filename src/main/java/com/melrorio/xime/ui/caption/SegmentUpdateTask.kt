/*
 * Forwards one segment's text, start and end times, confidence, speaker label and timestamp to
 * controller.applySegmentUpdate, which does all the work.
 */
package com.melrorio.xime.ui.caption

internal class SegmentUpdateTask(
    private val controller: CaptionController,
    private val segmentId: Long,
    private val text: String,
    private val startMs: Long,
    private val endMs: Long,
    private val sequence: Int,
    private val confident: Boolean,
    private val speakerLabel: String,
    private val timestamp: Long,
) : Runnable {
    override fun run() {
        controller.applySegmentUpdate(
            segmentId,
            text,
            startMs,
            endMs,
            confident,
            speakerLabel,
            timestamp,
        )
    }
}
