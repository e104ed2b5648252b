/*
 * Applies a speaker assignment for one segment to the transcript map and to the controller's
 * segment list. It then drops a previous speaker that no segment uses any more.
 */
package com.melrorio.xime.ui.caption

import com.melrorio.xime.speech.caption.CaptionTranscript
import com.melrorio.xime.util.FileLogger

internal class SegmentSpeakerTask(
    private val controller: CaptionController,
    private val segmentId: Long,
    private val confident: Boolean,
    private val speakerId: Int,
) : Runnable {
    override fun run() {
        val transcript = controller.transcript
        val segments = controller.segments
        val entry = transcript.map[segmentId]
        // A guess never overwrites a confident assignment. For example, if the entry holds speaker
        // 2 as confident and the update is speaker 5 not confident, nothing changes.
        if (!confident && entry?.speakerId != null && entry.confident) {
            return
        }
        val currentEntry = transcript.map.getOrPut(segmentId) { CaptionTranscript.Entry() }
        currentEntry.speakerId = speakerId
        currentEntry.confident = confident
        val segment = segments.firstOrNull { it.id == segmentId } ?: return
        controller.ensureSpeaker(speakerId)
        val previousSpeakerId = segment.speakerId
        segment.speakerId = speakerId
        segment.confident = confident
        // A previous speaker is removed from speakers only if its id is in 1..998 and no segment
        // still uses it.
        if (previousSpeakerId != null && previousSpeakerId != speakerId &&
            previousSpeakerId in 1..998
        ) {
            if (segments.none { it.speakerId == previousSpeakerId }) {
                controller.speakers.removeAll { it.id == previousSpeakerId }
            }
        }
        FileLogger.i("Caption", "seg=$segmentId speaker=$speakerId confident=$confident")
    }
}
