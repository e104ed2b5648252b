/*
 * Runs one of three generation-based actions for the inference service: checking that a dictation
 * or caption generation is still current, or ending a dictation. Ending advances the dictation
 * generation and schedules the deferred model release. For a transducer model that is not a
 * Japanese zipformer, ending may also start a low-priority thread that builds an optimized
 * encoder, guarded by the shared OptimizedEncoder.running flag.
 */
package com.melrorio.xime.service

import android.app.ActivityManager
import com.melrorio.xime.speech.OptimizedEncoder
import com.melrorio.xime.speech.SpeechModelCatalog
import java.io.File

// Kind 0 checks the dictation generation, kind 1 ends a dictation, any other kind checks the caption generation.
internal class AsrBinderAction(private val service: AsrInferenceService, private val generation: Long, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> service.generation.get() == generation
        1 -> {
            // The generation advances only if it still equals this action's value, so a late end
            // from an older dictation cannot invalidate a newer one; for example 5 becomes 6, and
            // later kind-0 checks with 5 return false.
            service.generation.compareAndSet(generation, 1L + generation)
            service.scheduleRelease()

            val selection = service.lastDictation
            val model = selection?.first
            val firstDir = selection?.firstDir

            // Builds an optimized transducer encoder in the background on devices with enough memory.
            if (model != null && firstDir != null && model.modelType == "transducer" && !SpeechModelCatalog.isJapaneseZipformer(model.id)) {
                val encoderFile = model.encoderFile
                val encoder = File(firstDir, encoderFile)
                if (encoder.isFile && OptimizedEncoder.path(service, encoderFile, firstDir) == null) {
                    val activityManager = service.getSystemService(ActivityManager::class.java)
                    var totalMem = 0L
                    // totalMem stays 0 on low-RAM devices or without an ActivityManager, which
                    // fails the threshold below.
                    if (activityManager != null && !activityManager.isLowRamDevice) {
                        val info = ActivityManager.MemoryInfo()
                        activityManager.getMemoryInfo(info)
                        totalMem = info.totalMem
                    }
                    // 6 GiB
                    if (totalMem >= 6442450944L) {
                        val cacheDir = OptimizedEncoder.cacheDir(service, firstDir.name)
                        val stamp = OptimizedEncoder.stamp(encoder)
                        val attempt = File(cacheDir, "encoder.basic.attempt")
                        // A missing or unreadable attempt file gives null, which never matches the
                        // stamp, so the encoder counts as not yet attempted.
                        val lastAttempt = runCatching { attempt.readText(Charsets.UTF_8) }.getOrNull()
                        // The encoder is retried only when its stamp differs from the last
                        // attempt, and claiming the running flag keeps a second end from starting
                        // a parallel optimization.
                        if (lastAttempt != stamp && OptimizedEncoder.running.compareAndSet(false, true)) {
                            val thread = Thread({
                                try {
                                    OptimizedEncoder.optimize(cacheDir, attempt, stamp, firstDir, encoder)
                                } finally {
                                    // The flag is cleared in finally so that a failing optimize
                                    // cannot block every later attempt.
                                    OptimizedEncoder.running.set(false)
                                }
                            }, "CyIME-AsrOptimize")
                            // As a minimum-priority daemon, the thread does not hold up JVM exit
                            // and yields to other work.
                            thread.isDaemon = true
                            thread.priority = Thread.MIN_PRIORITY
                            thread.start()
                        }
                    }
                }
            }
            // Ending returns Unit, while the other kinds return a Boolean.
            Unit
        }
        else -> service.captionGeneration.get() == generation
    }
}
