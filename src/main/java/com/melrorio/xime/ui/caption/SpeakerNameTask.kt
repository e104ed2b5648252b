/*
 * Marks a speaker as named and not ignored on the service. When remember is true, it also asks the
 * service to remember the voice and posts the result back through controller.main.
 */
package com.melrorio.xime.ui.caption

internal class SpeakerNameTask(
    private val controller: CaptionController,
    private val speakerId: Int,
    private val remember: Boolean,
    private val name: String,
) : Runnable {
    override fun run() {
        try {
            controller.client.requireService().setSpeakerNamed(speakerId, true)
        } catch (e: Exception) {
        }
        try {
            controller.client.requireService().setSpeakerIgnored(speakerId, false)
        } catch (e: Exception) {
        }
        if (remember) {
            // Stays -1 if rememberSpeaker throws. SpeakerRememberTask treats that as a failure,
            // because it rejects any id at or below zero.
            var rememberedId = -1
            try {
                rememberedId = controller.client.requireService().rememberSpeaker(speakerId, name)
            } catch (e: Exception) {
            }
            controller.main.post(
                SpeakerRememberTask(
                    rememberedId,
                    controller,
                    name,
                    speakerId,
                )
            )
        }
    }
}
