package com.melrorio.xime.stats

import android.os.SystemClock
import kotlin.math.hypot

/**
 * Tallies how key presses end (the gesture's outcome code: 1 tap, 3 long press, 7 taken by
 * another handler, 10 drifted glide, 11 pointer gone, ...) and how far taps drift, in dp.
 */
object TouchStats {
    /** The clock presses are timed with (uptime, as pointer events carry). */
    val clock: () -> Long = SystemClock::uptimeMillis

    private val lock = Any()
    private val outcomes = HashMap<Int, Long>()
    private var taps = 0L
    private var tapDriftDp = 0.0
    private var lastAt = 0L

    /** One press ended with [outcome] after moving ([dx], [dy]) px at [density] px per dp; [traceId] 0 is untraced. */
    fun finish(traceId: Long, outcome: Int, dx: Float, dy: Float, density: Float, uptime: Long) {
        synchronized(lock) {
            outcomes[outcome] = (outcomes[outcome] ?: 0L) + 1L
            if (outcome == 1 && density > 0f) {
                taps++
                tapDriftDp += hypot(dx, dy) / density
            }
            lastAt = uptime
        }
    }
}
