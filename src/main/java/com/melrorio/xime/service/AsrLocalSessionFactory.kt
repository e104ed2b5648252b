/*
 * Builds a LocalSpeechSession for a given engine, wiring an optional Chinese second-pass gate and
 * three callbacks. The gate is opened from the Rime word n-gram file and cached process-wide in
 * SecondPassGate.cached. The first callback discards the tuning recording and, the first time the
 * claimed flag is taken, may advance the dictation generation and report the last dictation's
 * optimization status on the main thread. The other callbacks report a saved voice print and
 * forward audio to the recorder.
 */
package com.melrorio.xime.service

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.LocalSpeechSession
import com.melrorio.xime.speech.SecondPassGate
import com.melrorio.xime.speech.SherpaSpeechEngine
import com.melrorio.xime.speech.SpeechTuningRecorder
import com.melrorio.xime.speech.WordNgram
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

internal class AsrLocalSessionFactory(private val enabled: Boolean, private val selection: AsrModelManager.Selection, private val service: AsrInferenceService, private val claimed: AtomicBoolean, private val generation: Long, private val recorder: SpeechTuningRecorder?, private val token: Long, private val callback: IInferenceAsrCallback) : (SherpaSpeechEngine) -> LocalSpeechSession? {
    override fun invoke(engine: SherpaSpeechEngine): LocalSpeechSession? {
        val context: Context = service
        // The Chinese second pass is gated by the Rime word n-gram; the opened gate is cached per file state.
        var gate: SecondPassGate? = null
        // Without a first model, a second-pass directory and Chinese recognition, gate stays null
        // and the session runs ungated.
        if (selection.first != null && selection.secondDir != null && selection.recognitionLanguage == "zh") {
            val file = File(context.filesDir, "rime/t9_ngram.lm")
            if (file.isFile) {
                // A file at path P of 1000 bytes modified at T gives "P:1000:T", so rewriting the
                // file changes the key and forces a reopen.
                val key = file.absolutePath + ":" + file.length() + ":" + file.lastModified()
                val cached = SecondPassGate.cached
                if (cached != null && cached.first == key) {
                    gate = cached.second
                } else {
                    // A failed open caches nothing and leaves gate null, so the next session tries
                    // again.
                    val opened = runCatching { SecondPassGate(WordNgram.open(file)) }.getOrNull()
                    if (opened != null) {
                        SecondPassGate.cached = Pair(key, opened)
                        gate = opened
                    }
                }
            }
        }
        return LocalSpeechSession(engine, {
            warnRecorder {
                val post = {
                    recorder?.discard()
                    if (claimed.compareAndSet(false, true)) {
                        // While any session is busy, takeIf yields null, and neither the
                        // generation nor the status is touched.
                        generation.takeIf { service.sessions.isIdle }?.let { invalidation ->
                            service.generation.compareAndSet(invalidation, 1 + invalidation).run {
                                // This block runs whatever the compareAndSet result, so the status
                                // is reported even when the generation was already advanced
                                // elsewhere.
                                val entry = service.lastDictation
                                val prior = entry?.first?.id

                                if (prior != null) reportOptimizationStatus(prior, versionedOptimizationProgress(prior))
                            }
                        }
                    }
                    Unit
                }

                // The work runs inline on the main thread; from any other thread it is posted
                // there.
                if (Looper.myLooper() == Looper.getMainLooper()) post() else Handler(Looper.getMainLooper()).post(post)
            }
        }, {
            Handler(Looper.getMainLooper()).post { callback.onAsrVoicePrint("saved") }
        }, {
            warnRecorder { recorder?.onAudio(it) ?: arrayOf() }
        }, enabled, gate)
    }
}
