package com.melrorio.xime.service

import android.os.HandlerThread
import android.os.SystemClock
import android.system.Os
import android.system.OsConstants

import java.io.File

/**
 * Process-wide state for reclaiming native heap: visibility tracking
 * (started activities, keyboard shown) plus a throttle timestamp for
 * reclaim passes.
 */
object HeapReclaim {
    var keyboardShown = false
    var startedActivities = 0

    /**
     * The thread starts on first access of handler, not when the object loads.
     */
    val handler by lazy { HandlerThread("HeapReclaimVisibility").apply { start() } }

    /** Time of the last reclaim pass; starts at the minimum so the first pass is never throttled. */
    var lastRunAt = Long.MIN_VALUE

    val pending = Runnable { lastRunAt = SystemClock.uptimeMillis() }

    /** Resident set size of this process in MB, from /proc/self/statm; -1 if it can't be read. */
    fun residentMb(): Long = try {
        // The second statm field counts resident pages; for example, 25600 pages of 4096 bytes
        // gives 100 MB.
        File("/proc/self/statm").readText().trim().split(' ')[1]
            .toLong() * Os.sysconf(OsConstants._SC_PAGESIZE) / (1024 * 1024)
    } catch (_: Throwable) {
        -1L
    }
}
