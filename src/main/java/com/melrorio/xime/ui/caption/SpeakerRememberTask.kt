/*
 * Applies a rememberSpeaker result. A non-positive id shows a message; otherwise the name is
 * stored under the returned id.
 */
package com.melrorio.xime.ui.caption

internal class SpeakerRememberTask(
    private val rememberedId: Int,
    private val controller: CaptionController,
    private val name: String,
    private val speakerId: Int,
) : Runnable {
    override fun run() {
        if (rememberedId <= 0) {
            controller.message = "没能记住这个声音：他说的话还太少，多说几句再试"
            return
        }
        controller.knownNames[rememberedId] = name
        val targetId = rememberedId
        // A different id merges speakers. For example, if speaker 3 is remembered as 7, the
        // transcript and segments move from 3 to 7 as confident, and speaker 3 is removed.
        if (targetId != speakerId) {
            controller.transcript.mergeSpeakers(speakerId, targetId)
            for (segment in controller.segments) {
                if (segment.speakerId == speakerId) {
                    segment.speakerId = targetId
                    segment.confident = true
                }
            }
            controller.speakers.removeAll { it.id == speakerId }
        }
        val speaker = controller.ensureSpeaker(targetId)
        speaker.name = name
        speaker.named = true
    }
}
