/*
 * Runnable posted by the service's idle handler that performs a deferred release under the service
 * lock, skipped while a shared caption owns the engine.
 */
package com.melrorio.xime.service

// Kind 0 releases idle models; any other kind releases the second pass only.
internal class AsrReleaseTask(private val service: AsrInferenceService, private val kind: Int) : Runnable {
    override fun run() = when (kind) {
        0 -> synchronized(service.lock) {
            // keepAlive also blocks the full release, and the speaker model is freed only if
            // sessions are idle afterwards.
            if (!service.keepAlive && service.arbiter.captionOwner == null) {
                service.sessions.release(null)
                if (service.sessions.isIdle) service.releaseSpeakerModel()
            }
        }
        else -> synchronized(service.lock) {
            if (service.arbiter.captionOwner == null) {
                val sessions = service.sessions
                if (sessions.isIdle) sessions.retire { it.releaseSecondPass() }
            }
        }
    }
}
