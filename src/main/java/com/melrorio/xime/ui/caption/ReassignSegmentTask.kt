package com.melrorio.xime.ui.caption

internal class ReassignSegmentTask(
    private val controller: CaptionController,
    private val segmentId: Long,
    private val speakerId: Int,
) : Runnable {
    override fun run() {
        try {
            // The speaker id is passed before the segment id. Errors are dropped silently.
            controller.client.requireService().reassignSegment(speakerId, segmentId)
        } catch (e: Exception) {
        }
    }
}
