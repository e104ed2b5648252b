package com.melrorio.xime.service

import android.os.SystemClock
import android.util.Log

import com.melrorio.xime.keyboard.RepeatInput

internal class HandleDeleteKeyAction(
    private val queuedAt: Long,
    private val router: ImeKeyRouter,
    private val hold: RepeatInput?
) {
    suspend fun run() {
        // A queuedAt of 0 means latency logging is off.
        val start = if (queuedAt != 0L) SystemClock.uptimeMillis() else 0L
        try {
            // Nothing is deleted while a candidate commit is pending, or once a held repeat has
            // stopped being active.
            if (router.hasPendingCandidateCommit || (hold != null && !hold.active.get())) return
            router.processDeleteKey(hold)
        } finally {
            // The pending flag is cleared even on an early return or an exception.
            hold?.pending?.set(false)
            if (queuedAt != 0L) {
                val finished = SystemClock.uptimeMillis()
                Log.d(
                    "CyIMELatency",
                    "delete queue=${start - queuedAt} run=${finished - start} repeat=${hold != null}"
                )
            }
        }
    }
}
