/*
 * Probes main-thread responsiveness by posting a flag-setting task to the handler and polling that
 * flag every 250 ms from a coroutine. If a probe goes unanswered for one second, it logs up to 24
 * stack frames each from the main thread and from the supplied input thread. Probes repeat until
 * the scope is cancelled or the handler refuses a post.
 */
package com.melrorio.xime.service

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import com.melrorio.xime.util.FileLogger

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class InputStallWatchdog(
    private val mainThreadHandler: Handler,
    private val keyProcessingThread: () -> Thread?,
) {
    fun start(scope: CoroutineScope): Job = scope.launch {
        while (isActive) {
            // A fresh flag for each probe keeps a late acknowledgment of an earlier post from
            // ending the next probe.
            val acknowledged = AtomicBoolean()
            // The uptime clock excludes deep sleep, so a device that was asleep is not reported as
            // stalled.
            val startedAt = SystemClock.uptimeMillis()
            // The main looper is no longer accepting messages; stop watching.
            if (!mainThreadHandler.post { acknowledged.set(true) }) return@launch
            var reported = false
            // Poll every 250 ms until the main thread runs the posted task.
            while (isActive && !acknowledged.get()) {
                delay(250L)
                val blockedForMs = SystemClock.uptimeMillis() - startedAt
                // Report a stall once per probe after one second without a response.
                if (!acknowledged.get() && !reported && blockedForMs >= 1_000L) {
                    reported = true
                    val mainStack = Looper.getMainLooper().thread
                        ?.stackTrace
                        ?.take(24)
                        ?.joinToString("\n")
                        ?: "unavailable"
                    val inputStack = keyProcessingThread()
                        ?.stackTrace
                        ?.take(24)
                        ?.joinToString("\n")
                        ?: "unavailable"
                    FileLogger.w(
                        "InputLatency",
                        "main_unresponsive_ms=$blockedForMs\nmain:\n$mainStack\ninput_worker:\n$inputStack",
                    )
                }
            }
            // Pauses after an acknowledged probe so that posts to the main thread stay spaced
            // apart.
            delay(250L)
        }
    }
}
