/*
 * Runs dictation requests for a client over a binder. A start bumps the service's generation and
 * checks that the chosen model is ready. It then takes a dictation claim under the engine's state
 * lock and opens a session keyed by the callback's binder. After that it starts a microphone
 * recorder that feeds PCM into that session. Stop and cancel shut the recorder first, then finish
 * or cancel the session, and then call end. End drops the claim and resumes held captions. Partial
 * results are forwarded only while AsrBinderAction for that generation returns true.
 */
package com.melrorio.xime.service

import android.os.Binder
import android.os.Debug
import android.os.IBinder
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.speech.AsrModelManager
import com.melrorio.xime.speech.SherpaSpeechEngine
import com.melrorio.xime.speech.SpeechRecognitionManager
import com.melrorio.xime.util.FileLogger

/**
 * Dictation binder of AsrInferenceService: a start loads (or reuses) the resident engine for the
 * chosen model and records the microphone into it; stop returns the final text. While a
 * dictation runs, shared captions are held.
 */
class AsrBinder(private val service: AsrInferenceService) : Binder(), IInferenceAsrService {
    init {
        attachInterface(this, IInferenceAsrService.DESCRIPTOR)
    }

    @Volatile private var recorder: SpeechRecognitionManager? = null
    /** Set once the client pushes audio: the microphone's is dropped from then on. */
    @Volatile private var pushed = false

    override fun asBinder(): IBinder = this

    override fun startAsr(modelId: String, callback: IInferenceAsrCallback): Boolean = start(modelId, null, callback)

    override fun startAsrForLanguage(modelId: String, languageId: String, callback: IInferenceAsrCallback): Boolean =
        start(modelId, InputLanguage.entries.firstOrNull { it.id == languageId }, callback)

    private fun start(modelId: String, language: InputLanguage?, callback: IInferenceAsrCallback): Boolean {
        service.cancelIdleRelease()
        // Each start gets a fresh generation. Stop and cancel read the current value, so they end
        // the most recent start.
        val generation = service.generation.incrementAndGet()
        val selection = AsrModelManager(service).selection(modelId, language)
        if (!selection.ready) {
            callback.onError("所选语音模型尚未完整下载")
            service.scheduleRelease()
            return false
        }
        // The claim is taken before the session starts. If the start fails, end(generation) gives
        // it back, so claims stay paired with starts.
        synchronized(service.arbiter.engine.stateLock) { service.arbiter.dictationClaims++ }
        // The callback's binder is the session key, and acceptPcm, finish and cancel look up the
        // session with that same binder.
        val token = callback.asBinder()
        val started = try {
            service.sessions.start(
                selection.key,
                { SherpaSpeechEngine(service, selection) },
                { partial -> if (AsrBinderAction(service, generation, 0)() == true) callback.onPartialResult(partial) },
                token,
                {},
            )
        } catch (e: Exception) {
            FileLogger.e("AsrInferenceService", "dictation start failed", e)
            callback.onError(e.message ?: "离线语音模型加载失败")
            false
        }
        if (!started) {
            end(generation)
            return false
        }
        service.lastDictation = selection
        // Any earlier recorder is stopped before it is replaced, and pushed is reset so microphone
        // audio reaches the new session again.
        stopRecording()
        pushed = false
        recorder = SpeechRecognitionManager(service).also { it.start { pcm -> if (!pushed) service.sessions.acceptPcm(token, pcm) } }
        return true
    }

    private fun stopRecording() {
        recorder?.stop()
        recorder = null
    }

    /** Ends the dictation of [generation]: drops its claim, lets held captions resume, schedules release. */
    private fun end(generation: Long) {
        synchronized(service.arbiter.engine.stateLock) {
            // The guard keeps the claim count from going below zero if end runs more than once.
            if (service.arbiter.dictationClaims > 0) service.arbiter.dictationClaims--
        }
        AsrBinderAction(service, generation, 1)()
        service.resumeHeldCaption()
    }

    override fun acceptPcm(callback: IInferenceAsrCallback, pcm: ByteArray) {
        // Once this is set, the recorder's callback in start drops microphone PCM, so only client
        // audio reaches the session until the next start.
        pushed = true
        service.sessions.acceptPcm(callback.asBinder(), pcm)
    }

    override fun stopAsr(callback: IInferenceAsrCallback): String? {
        val generation = service.generation.get()
        stopRecording()
        return try {
            service.sessions.finish(callback.asBinder()) {}
        } finally {
            end(generation)
        }
    }

    override fun cancelAsr(callback: IInferenceAsrCallback) {
        val generation = service.generation.get()
        stopRecording()
        // End runs only when cancel reports true, so cancelling with no matching session leaves
        // other claims alone.
        if (service.sessions.cancel(callback.asBinder())) end(generation)
    }

    override fun releaseAsr(callback: IInferenceAsrCallback) = cancelAsr(callback)

    override fun memoryKb(): Long = Debug.getPss()

    override fun setKeepModelAlive(keepAlive: Boolean) {
        service.keepAlive = keepAlive
        service.scheduleRelease()
    }

    override fun setIdleLadder(refinerSeconds: Int, engineSeconds: Int) {
        // Seconds become milliseconds here, so 30 gives 30000.
        service.refinerIdleMs = refinerSeconds * 1000L
        service.engineIdleMs = engineSeconds * 1000L
        service.scheduleRelease()
    }

    override fun releaseIdleModelsNow(): Boolean = synchronized(service.lock) {
        // The check runs under service.lock and returns false without releasing anything while a
        // session is still active.
        if (!service.sessions.isIdle) return false
        service.cancelIdleRelease()
        service.sessions.release(null)
        service.releaseSpeakerModel()
        true
    }
}
