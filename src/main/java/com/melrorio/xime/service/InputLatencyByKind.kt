/*
 * Declares per-kind latency storage: a window with a counter and three fixed 32-slot sample arrays
 * for wait, execution and engine times, plus a summary record of percentiles and maxima.
 */
package com.melrorio.xime.service

internal class InputLatencyByKind {
    private class Window {
        var count = 0
        val waits = LongArray(CAPACITY)
        val executions = LongArray(CAPACITY)
        val engines = LongArray(CAPACITY)
    }

    private data class Summary(val kind: String, val samples: Int, val totalP50: Long, val totalP95: Long, val totalMax: Long, val waitP95: Long, val executionP50: Long, val executionP95: Long, val engineP50: Long, val engineP95: Long, val engineMax: Long)
    private companion object { const val CAPACITY = 32 }
}
