/*
 * When this binder's process dies and it still owns captions, it clears its caption owner,
 * callback and any held item it owns under the engine's state lock, then cancels its sessions and
 * schedules a release.
 */
package com.melrorio.xime.service

import android.os.IBinder

internal class CaptionBinderDeathRecipient(
    private val service: AsrInferenceService,
    private val binder: IBinder
) : IBinder.DeathRecipient {
    override fun binderDied() {
        // This unlocked check returns early, leaving all state untouched, once another binder owns
        // captions.
        if (service.arbiter.captionOwner != binder) return
        val arbiter = service.arbiter
        synchronized(arbiter.engine.stateLock) {
            // Checked again under the engine lock, since the owner may have changed meanwhile.
            if (arbiter.captionOwner == binder) {
                arbiter.captionOwner = null
                arbiter.captionCallback = null
            }
            val held = arbiter.held
            // The held item is dropped only when the arbiter maps it to this dead binder.
            if (held?.let { arbiter.ownerOf(it) } == binder) {
                arbiter.held = null
            }
        }
        service.sessions.cancel(binder)
        service.scheduleRelease()
    }
}
