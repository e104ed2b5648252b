/*
 * Sends one speaker command to the caption service, picked by classId. 0 forgets the speaker, 1
 * marks it as self, and any other value sets it ignored. Any exception from requireService or from
 * the call is caught and dropped.
 */
package com.melrorio.xime.ui.caption

internal class SpeakerCommandTask(
    private val controller: CaptionController,
    private val speakerId: Int,
    private val classId: Int,
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> try {
                controller.client.requireService().forgetSpeaker(speakerId)
            } catch (e: Exception) {
            }

            1 -> try {
                controller.client.requireService().markSelf(speakerId)
            } catch (e: Exception) {
            }

            else -> try {
                controller.client.requireService().setSpeakerIgnored(speakerId, true)
            } catch (e: Exception) {
            }
        }
    }
}
