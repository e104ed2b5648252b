package com.melrorio.xime.ui.caption

import android.util.Log

internal class ReassignSegmentTask(
    private val controller: CaptionController,
    private val segmentId: Long,
    private val speakerId: Int,
) : Runnable {
    override fun run() {
        try {
            // The speaker id is passed before the segment id. Errors are logged.
            controller.client.requireService().reassignSegment(speakerId, segmentId)
        } catch (e: Exception) {
            Log.w("ReassignSegmentTask", "Reassigning segment $segmentId to speaker $speakerId failed", e)
        }
    }
}
