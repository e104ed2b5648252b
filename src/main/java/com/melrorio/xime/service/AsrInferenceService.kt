package com.melrorio.xime.service

import android.app.Service
import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import com.k2fsa.sherpa.onnx.SpeakerEmbeddingExtractor
import com.k2fsa.sherpa.onnx.SpeakerEmbeddingExtractorConfig
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.CaptionDictationArbiter
import com.melrorio.xime.speech.ResidentSpeechSessionOwner
import com.melrorio.xime.speech.SherpaSpeechEngine
import com.melrorio.xime.speech.SpeechModelSelection
import com.melrorio.xime.speech.SpeechTuningRecorder
import com.melrorio.xime.speech.caption.KnownVoices
import com.melrorio.xime.speech.caption.SpeakerTracker
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Resident speech-inference service. Dictation and shared captions bind through
 * separate binders and share the resident recognition sessions.
 */
class AsrInferenceService : Service() {

    /**
     * Guards the speaker extractor, release scheduling and memory trimming; the release tasks and
     * trims take it too.
     */
    internal val lock = Any()
    /**
     * Release tasks are posted here, so they run on the main thread.
     */
    internal val idleHandler = Handler(Looper.getMainLooper())
    internal val sessions = ResidentSpeechSessionOwner()
    internal var refinerIdleMs = 60000L
    /**
     * A value of 0 posts no delayed engine release; refinerIdleMs of 0 posts no second-pass
     * release.
     */
    internal var engineIdleMs = 60000L
    @Volatile internal var saveTuningAudio = false
    /**
     * When set, no engine release is posted, and a pending one does nothing when it runs.
     */
    internal var keepAlive = false
    @Volatile internal var wholeSentenceFinal = false
    @Volatile internal var wholeSentenceFinalizer = SpeechModelSelection.DEFAULT_WHOLE_FINALIZER
    internal val recorders = ConcurrentHashMap<Long, SpeechTuningRecorder>()
    /**
     * Bumped to end a dictation; binder actions holding an older value see it as stale.
     */
    internal val generation = AtomicLong()
    internal val captionGeneration = AtomicLong()
    // Last dictation selection; read when a dictation ends to schedule encoder optimization.
    @Volatile internal var lastDictation: AsrModelManager.Selection? = null

    // Dictation and shared captions share the resident engine; the arbiter holds
    // captions while dictation owns it.
    internal val arbiter = CaptionDictationArbiter(sessions) { callback -> (callback as IInterface).asBinder() }

    internal val speakerTracker = SpeakerTracker()

    internal val idleRelease = AsrReleaseTask(this, 0)

    internal val refinerRelease = AsrReleaseTask(this, 1)

    private val binder = AsrBinder(this)

    private val captionBinder = CaptionBinder(this)

    override fun onBind(intent: Intent): IBinder {
        return if (intent.action == "com.melrorio.xime.service.CAPTION") captionBinder else binder
    }

    override fun onDestroy() {
        // Bump both generations first so any outstanding binder action checks fail before the
        // sessions are released.
        generation.incrementAndGet()
        captionGeneration.incrementAndGet()
        // Caption state is cleared under the engine's state lock, so no held caption is resumed
        // after teardown.
        synchronized(arbiter.engine.stateLock) {
            arbiter.captionOwner = null
            arbiter.captionCallback = null
            arbiter.held = null
        }
        cancelIdleRelease()
        sessions.release()
        releaseSpeakerModel()
        super.onDestroy()
    }

    /** The engine a caption session runs on. */
    internal fun createRecognizer(selection: AsrModelManager.Selection) = SherpaSpeechEngine(this, selection)

    /** A caption session of [generation] ended: drop its claim and schedule the idle release. */
    internal fun onCaptionSessionEnded(generation: Long) {
        synchronized(arbiter.engine.stateLock) {
            if (captionGeneration.get() == generation) {
                arbiter.captionOwner = null
                arbiter.captionCallback = null
            }
        }
        scheduleRelease()
    }

    /** The caption client's process died: cancel its session and free the engine. */
    internal fun onCaptionClientDied(token: IBinder) {
        if (sessions.cancel(token)) captionGeneration.incrementAndGet()
        synchronized(arbiter.engine.stateLock) {
            if (arbiter.captionOwner == token) {
                arbiter.captionOwner = null
                arbiter.captionCallback = null
            }
        }
        scheduleRelease()
    }

    // ---- speaker embedding ------
    internal var speakerExtractor: SpeakerEmbeddingExtractor? = null
    internal var speakerModelPath: String? = null

    // Computes a speaker embedding with the loaded extractor, or null when none is loaded.
    internal val embeddingSource = { samples: FloatArray, sampleRate: Int ->
        synchronized(lock) {
            // Returns null with no extractor loaded; the stream is released even when compute
            // throws.
            speakerExtractor?.let { extractor ->
                val stream = extractor.createStream()
                try {
                    stream.acceptWaveform(samples, sampleRate)
                    stream.inputFinished()
                    if (extractor.isReady(stream)) extractor.compute(stream) else null
                } finally {
                    stream.release()
                }
            }
        }
    }

    internal fun loadSpeakerModel(path: String) {
        synchronized(lock) {
            // Reloads only on a new path or after a release; the same loaded path is a no-op.
            if (speakerModelPath != path || speakerExtractor == null) {
                // The old extractor is released before the new one is created.
                releaseSpeakerModel()
                speakerExtractor = SpeakerEmbeddingExtractor(config = SpeakerEmbeddingExtractorConfig(path, 1))
                speakerModelPath = path
            }
        }
    }

    /**
     * Creates the speaker directory on every call, so the returned file's parent exists for
     * writing.
     */
    fun selfPrintFile() = File(filesDir, "speaker").apply { mkdirs() }.let { File(it, "self.f32") }

    // The own voice print is stored as little-endian floats; null when missing or unreadable.
    internal fun readSelfPrint(): FloatArray? {
        return runCatching {
            val file = selfPrintFile().takeIf { it.isFile } ?: return null
            val bytes = file.readBytes()
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            // Four bytes per float; trailing bytes are dropped. For example, 770 bytes gives 192
            // floats and the last 2 bytes are ignored.
            FloatArray(bytes.size / 4) { buffer.float }
        }.getOrNull()
    }

    // Registers every stored known voice as a named speaker.
    internal fun seedKnownVoices() {
        for (voice in KnownVoices.list(this)) {
            val id = voice.id
            // Read under the KnownVoices monitor; a missing or unreadable print skips that voice.
            val print = synchronized(KnownVoices) {
                val file = File(KnownVoices.dir(this), "$id.f32")
                runCatching {
                    if (!file.isFile) return@runCatching null
                    val bytes = file.readBytes()
                    val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                    FloatArray(bytes.size / 4) { buffer.float }
                }.getOrNull()
            } ?: continue
            synchronized(speakerTracker) {
                // An existing speaker is reused, so seeding again adds the print to that speaker
                // instead of replacing it.
                var speaker = speakerTracker.speakers.get(voice.id)
                if (speaker == null) {
                    speaker = SpeakerTracker.Speaker(voice.id)
                    speakerTracker.speakers.put(voice.id, speaker)
                }
                speaker.named = true
                speaker.add(KnownVoices.normalized(print))
            }
        }
    }

    // Hands a held caption back once no dictation claims the engine and it is idle.
    internal fun resumeHeldCaption() {
        val held = synchronized(arbiter.engine.stateLock) {
            // Resume only with no dictation claim, no current caption owner and an idle engine.
            if (arbiter.dictationClaims <= 0 && arbiter.captionOwner == null && arbiter.engine.isIdle) {
                // Taking and clearing in one step lets only one caller resume a given caption.
                arbiter.held.also { arbiter.held = null }
            } else {
                null
            }
        }
        val callback = held as ICaptionCallback? ?: return
        // The callback runs outside the state lock.
        try {
            callback.onHold(false)
        } catch (_: Exception) {
            // The caption client may be gone.
        }
    }

    // Posts the deferred releases; the refiner release only when it fires before the engine release.
    internal fun scheduleRelease() {
        synchronized(lock) {
            // Cancelling first leaves at most one release of each kind pending.
            cancelIdleRelease()
            // While a session is active nothing is posted. The delays are computed again on the
            // next call.
            if (!sessions.isIdle) return
            val engineDelay = if (keepAlive) 0L else engineIdleMs
            val refinerDelay = refinerIdleMs
            // With engine and refiner at 60000 ms, only the engine release is posted. With the
            // refiner at 30000 ms both are posted. With keepAlive set, only the refiner release is
            // posted.
            if (refinerDelay > 0L && (engineDelay == 0L || refinerDelay < engineDelay)) {
                idleHandler.postDelayed(refinerRelease, refinerDelay)
            }
            if (engineDelay > 0L) {
                idleHandler.postDelayed(idleRelease, engineDelay)
            }
        }
    }

    internal fun cancelIdleRelease() {
        idleHandler.removeCallbacks(idleRelease)
        idleHandler.removeCallbacks(refinerRelease)
    }

    // Trim ladder: RUNNING_CRITICAL, or BACKGROUND and above, releases all idle
    // models; otherwise RUNNING_LOW and above releases the second pass only.
    // Never trim while a session or a shared caption is held.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        synchronized(lock) {
            if (arbiter.captionOwner != null || !sessions.isIdle) return
            // UI_HIDDEN falls between RUNNING_LOW and BACKGROUND, so it releases the second pass
            // only. RUNNING_MODERATE releases nothing.
            val first = level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
            val refiner = !first && level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
            FileLogger.w("AsrInferenceService", "trim level=$level release=${if (first) "all" else if (refiner) "second pass" else "none"}")
            if (refiner && sessions.isIdle) sessions.retire { it.releaseSecondPass() }
            if (first) releaseIdleModels()
        }
    }

    private fun releaseIdleModels() {
        cancelIdleRelease()
        sessions.release(null)
        releaseSpeakerModel()
    }

    /**
     * The lock is reentrant, so callers already holding it may call this. Release errors are
     * swallowed so the fields are always cleared.
     */
    internal fun releaseSpeakerModel() = synchronized(lock) {
        try { speakerExtractor?.release() } catch (_: Exception) {}
        speakerExtractor = null
        speakerModelPath = null
    }
}
