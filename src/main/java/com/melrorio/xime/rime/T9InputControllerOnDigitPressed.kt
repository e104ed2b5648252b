/*
 * Sends a T9 digit to the engine and passes the resulting state to a background refresh.
 */
package com.melrorio.xime.rime

import android.os.Trace

import com.melrorio.xime.service.KeyLatencyProbe
import com.melrorio.xime.util.InputLatencyTrace

import kotlinx.coroutines.CoroutineScope

internal suspend fun T9InputController.onDigitPressed(scope: CoroutineScope, admission: Long, epoch: Long, traceId: Int, digit: Int, context: String) {
        KeyLatencyProbe.started()
        try {
            // traceId 0 skips tracing; other ids wrap the engine call in a section that is closed
            // even on failure.
            val result = if (traceId == 0) rimeEngine.processQueuedT9KeyAndGetResult(digit, context) else {
                Trace.beginSection("CyIME.$traceId.engine-jni-flush")
                try { rimeEngine.processQueuedT9KeyAndGetResult(digit, context) } finally { Trace.endSection() }
            }
            // A null result finishes the trace as engine-unavailable; thrown errors finish it as
            // failed and are then rethrown.
            if (result == null) InputLatencyTrace.finish(traceId, "engine-unavailable")
            else refreshOnBackground(traceId, result.state, admission, epoch)
        } catch (t: Throwable) { InputLatencyTrace.finish(traceId, "failed"); throw t }
    }
