package com.melrorio.xime.util

import android.os.Trace

/** Ends the traced latency of one input event (trace id 0: not traced) with how it ended. */
object InputLatencyTrace {
    private const val SECTION = "CyIME.input"

    fun finish(traceId: Int, outcome: String) {
        if (traceId == 0) return
        Trace.endAsyncSection(SECTION, traceId)
        Trace.setCounter("$SECTION.$outcome", traceId.toLong())
    }
}
