/*
 * Dispatches on classId to one of four deferred jobs, casting the untyped target to the type that
 * job expects. Classes 0 to 2 hand off to the router tool-panel Enter, the caption final flush or
 * the caption session start, and any other id shows a pending autocompletion window.
 */
package com.melrorio.xime.service

import com.melrorio.xime.speech.caption.CaptionSpeechSession
import com.melrorio.xime.ui.caption.CaptionController
import com.melrorio.xime.ui.caption.StartSession
import io.github.rosemoe.sora.widget.component.EditorAutoCompletion

class ImeBackgroundTask(
    private val target: Any,
    private val epoch: Long,
    private val classId: Int,
) : Runnable {
    override fun run() {
    when (classId) {
        0 -> (target as ImeKeyRouter).runToolPanelEnter(epoch)

        1 -> {
            val session = target as CaptionSpeechSession
            val observedEpoch = epoch
            // Pending segments are resolved only while the session is not abandoned, but the
            // stored final for this epoch is removed and delivered in both cases.
            if (!session.abandoned.get()) {
                val tracker = session.tracker
                val resolved = synchronized(tracker) {
                    tracker.resolve(Long.MAX_VALUE, observedEpoch)
                }
                if (resolved.isNotEmpty()) session.publish(resolved)
            }
            synchronized(session.join) { session.finals.remove(observedEpoch) }
                ?.let { session.listener.onSegment(observedEpoch, it.text, it.startMs, it.endMs, it.boundary, true, it.event) }
        }

        2 -> StartSession(target as CaptionController, epoch).run()

        else -> {
            val observedEpoch = epoch
            val request = target as EditorAutoCompletion
            // Runs only if no hide came after the latest show and the request time still equals
            // this epoch, so a superseded delayed task does nothing.
            if (request.requestHide < request.requestShow && request.requestTime == observedEpoch) {
                if (!request.window.isShowing) request.applyWindowAttributes(
                    true
                )
            }
        }
    }
}
}
