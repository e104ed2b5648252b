/*
 * Records one latency sample per key press and logs how long each stage took, from the touch to
 * the frame on screen. touch() keeps the latest touch timestamps, and fired() copies them into a
 * new probe at the end of a bounded queue. started() and posted() stamp the background stages,
 * including CPU time and page faults. advanceAll() moves probes through the later stages, and
 * drawListener puts them in the Vsync phase. frameListener then removes finished probes and logs
 * them. Every access to the queue, dropped and the touch fields happens inside synchronized(lock).
 */
package com.melrorio.xime.service

import android.os.Debug
import android.os.HandlerThread
import android.util.Log
import android.view.FrameMetrics
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.view.Window
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.rime.EngineTimeMeter
import java.io.File
import kotlin.collections.ArrayDeque

/**
 * Records one key-to-pixel sample per accepted key press.
 *
 * All timestamps use [System.nanoTime], the clock that frame metrics report in.
 * Once enabled, every sample logs its own end-to-end and per-stage durations,
 * so no cross-log correlation is required.
 */
internal object KeyLatencyProbe {
    // Stage indices into Probe.t. A probe's phase is the index of the next
    // stage it waits for.
    private const val Fired = 0
    private const val Started = 1
    private const val Posted = 2
    private const val Handoff = 3
    private const val Applied = 4
    private const val Recomposed = 5
    private const val LayoutDone = 6
    private const val Vsync = 7

    /**
     * One slot in Probe.t per stage, Fired through Vsync.
     */
    private const val StageCount = 8
    /**
     * Once 64 probes are pending, fired() evicts the oldest one before adding a new one.
     */
    private const val MaxPendingProbes = 64

    /**
     * Every entry point checks this before taking the lock, so a toggle made on another thread is
     * seen at once.
     */
    @Volatile
    var enabled: Boolean = false
    val lock = Any()
    val probes = ArrayDeque<Probe>()
    /**
     * Counts probes evicted by fired() plus probes dropped in frameListener; describe() prints the
     * running total.
     */
    var dropped = 0
    var window: Window? = null
    var handlerThread: HandlerThread? = null

    // Most recent touch-input timestamps, copied into the next probe that fires.
    var touchUp = false
    var touchEvent = 0L
    var touchReceived = 0L
    var touchDown = 0L

    fun touch(event: MotionEvent) {
        if (!enabled) return
        val action = event.actionMasked
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) return

        val receivedAt = System.nanoTime()
        // Without the nanosecond accessor, milliseconds are scaled up, e.g. 1234 ms becomes
        // 1_234_000_000 ns and loses sub-millisecond precision.
        val eventAt = if (AndroidPlatform.motionEventNanos) {
            event.eventTimeNanos
        } else {
            event.eventTime * 1_000_000L
        }
        synchronized(lock) {
            touchUp = action == MotionEvent.ACTION_UP
            touchEvent = eventAt
            touchReceived = receivedAt
            // downTime is only read in milliseconds here, so hold= has millisecond resolution.
            touchDown = event.downTime * 1_000_000L
        }
    }

    fun fired(layout: String) {
        if (!enabled) return
        val firedAt = System.nanoTime()
        synchronized(lock) {
            // Keep a runaway producer/consumer mismatch bounded. The oldest
            // sample is discarded and counted in the dropped= metric.
            if (probes.size >= MaxPendingProbes) {
                probes.removeFirst()
                dropped++
            }
            // inflight is the number of probes already pending after any eviction, e.g. 2 when two
            // earlier presses have not yet reached the screen.
            val probe = Probe(
                layout = layout,
                inflight = probes.size,
                touchUp = touchUp,
                touchEvent = touchEvent,
                touchReceived = touchReceived,
                touchDown = touchDown,
            )
            probe.t[Fired] = firedAt
            probes.addLast(probe)
        }
    }

    fun started() {
        if (!enabled) return
        val startedAt = System.nanoTime()
        synchronized(lock) {
            // Pairs with fired() in FIFO order: the oldest probe still waiting to start. If there
            // is none, nothing is stamped.
            val probe = probes.firstOrNull { it.phase == Started } ?: return
            probe.phase = Posted
            probe.t[Started] = startedAt
            probe.cpuStart = Debug.threadCpuTimeNanos()
            // If /proc cannot be read, both entries are -1, so posted() leaves the fault counts at
            // -1.
            probe.faultStart = threadFaults() ?: LongArray(2) { -1 }
        }
    }

    fun posted(candidateCount: Int) {
        if (!enabled) return
        // Read the engine timing and thread counters before taking the shared lock.
        val engineNanos = EngineTimeMeter.current.get()?.get(0) ?: 0L
        val postedAt = System.nanoTime()
        val cpuEnd = Debug.threadCpuTimeNanos()
        val faultEnd = threadFaults()
        synchronized(lock) {
            // The newest probe that started or already posted; a later post
            // overwrites the earlier one.
            val probe = probes.lastOrNull {
                it.phase == Posted || it.phase == Handoff
            } ?: return
            probe.phase = Handoff
            probe.t[Posted] = postedAt
            probe.length = candidateCount
            probe.engineNanos = engineNanos
            // cpuNanos stays -1 unless a positive start was captured and the clock did not go
            // backwards.
            if (probe.cpuStart > 0 && cpuEnd >= probe.cpuStart) {
                probe.cpuNanos = cpuEnd - probe.cpuStart
            }
            if (faultEnd != null) {
                val start = probe.faultStart
                // A start value of -1 means the fault read failed in started().
                if (start[0] >= 0) {
                    probe.minorFaults = faultEnd[0] - start[0]
                    probe.majorFaults = faultEnd[1] - start[1]
                }
            }
        }
    }

    // Moves every probe waiting in phase [from] to [to] and stamps stage [stage].
    fun advanceAll(from: Int, to: Int, stage: Int) {
        if (!enabled) return
        val at = System.nanoTime()
        synchronized(lock) {
            for (probe in probes) {
                if (probe.phase == from) {
                    probe.phase = to
                    probe.t[stage] = at
                }
            }
        }
    }

    val drawListener = ViewTreeObserver.OnDrawListener {
        // When a draw pass runs, every probe whose layout finished gets its LayoutDone stamp and
        // moves to the Vsync phase, where it waits for frame metrics.
        advanceAll(LayoutDone, Vsync, LayoutDone)
    }

    fun threadFaults(): LongArray? =
        runCatching {
            val stat = File("/proc/thread-self/stat").readText()
            // Parsing starts after the last ')', because the thread name may contain spaces or
            // parentheses. Field 0 of the rest is the state, so indices 7 and 9 are minflt and
            // majflt. Any failure returns null.
            val fields = stat.substring(stat.lastIndexOf(')') + 2).split(' ')
            longArrayOf(fields[7].toLong(), fields[9].toLong()) // minflt, majflt
        }.getOrNull()

    val frameListener = Window.OnFrameMetricsAvailableListener { _, metrics, _ ->
        val vsync = metrics.getMetric(FrameMetrics.VSYNC_TIMESTAMP)
        // Estimated time the frame reached the display: intended vsync plus total frame duration.
        val displayTime = metrics.getMetric(FrameMetrics.INTENDED_VSYNC_TIMESTAMP) +
            metrics.getMetric(FrameMetrics.TOTAL_DURATION)
        val gpuDuration = if (AndroidPlatform.gpuFrameMetric) {
            metrics.getMetric(FrameMetrics.GPU_DURATION)
        } else {
            -1000L
        }
        val lines = mutableListOf<String>()
        synchronized(lock) {
            val iterator = probes.iterator()
            while (iterator.hasNext()) {
                val probe = iterator.next()
                val drawn = probe.t[LayoutDone]
                // Skips probes not yet drawn, and frames that were displayed before the probe's
                // draw stamp.
                if (probe.phase != Vsync || displayTime < drawn) continue
                iterator.remove()
                // The probe is removed in both branches. It is logged only when the frame's vsync
                // is at or before the draw stamp; otherwise it just counts as dropped.
                if (vsync <= drawn) {
                    probe.t[Vsync] = vsync
                    lines += probe.describe(displayTime, gpuDuration)
                } else {
                    dropped += 1
                }
            }
        }
        // Log after releasing the shared lock.
        lines.forEach { Log.d("CyIMELatency", it) }
    }

    /**
     * A probe is created by fired() with t[Fired] already set, so it starts in phase Started.
     */
    class Probe(
        val layout: String,
        val inflight: Int,
        val touchUp: Boolean,
        val touchEvent: Long,
        val touchReceived: Long,
        val touchDown: Long,
    ) {
        var phase = Started
        var length = 0
        val t = LongArray(StageCount)
        var cpuStart = 0L
        var engineNanos = 0L
        /**
         * -1 in the counters below means not measured and is printed as -1.
         */
        var cpuNanos = -1L
        var faultStart = LongArray(2)
        var minorFaults = -1L
        var majorFaults = -1L

        fun describe(displayTime: Long, gpuDuration: Long): String {
            // Waiting for the frame's vsync is reported apart from apply and recompose.
            val vsyncStart = maxOf(t[Vsync], t[Applied])
            // Every stage is printed in microseconds, except at=, which is in milliseconds. For
            // example, t[Started] - t[Fired] = 2_500_000 ns prints queue=2500.
            return "layout=$layout len=$length inflight=$inflight trigger=${if (touchUp) "up" else "down"} " +
                "at=${touchEvent / 1_000_000} hold=${(touchEvent - touchDown) / 1_000} " +
                "dispatch=${(touchReceived - touchEvent) / 1_000} " +
                "main=${(t[Fired] - touchReceived) / 1_000} " +
                "queue=${(t[Started] - t[Fired]) / 1_000} " +
                "bg=${(t[Posted] - t[Started]) / 1_000} " +
                "engine=${engineNanos / 1_000} " +
                "bgcpu=${if (cpuNanos < 0) -1L else cpuNanos / 1_000} " +
                "minflt=$minorFaults " +
                "majflt=$majorFaults " +
                "handoff=${(t[Handoff] - t[Posted]) / 1_000} " +
                "apply=${(t[Applied] - t[Handoff]) / 1_000} " +
                "vsyncwait=${(vsyncStart - t[Applied]) / 1_000} " +
                "recompose=${(t[Recomposed] - vsyncStart) / 1_000} " +
                "layoutdraw=${(t[LayoutDone] - t[Recomposed]) / 1_000} " +
                "render=${(displayTime - t[LayoutDone]) / 1_000} " +
                "gpu=${gpuDuration / 1_000} " +
                "total=${(displayTime - touchEvent) / 1_000} " +
                "dropped=$dropped"
        }
    }
}
