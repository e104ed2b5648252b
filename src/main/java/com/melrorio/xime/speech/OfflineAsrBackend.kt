package com.melrorio.xime.speech

import android.content.Context
import com.melrorio.xime.service.AsrInferenceClient
import com.melrorio.xime.settings.InputLanguage
import kotlinx.coroutines.runBlocking

/**
 * Local speech recognition through AsrInferenceService. The service records the microphone and
 * runs the chosen model; this side starts and stops the dictation and hands the text on. Calls
 * block, so they run off the main thread.
 */
class OfflineAsrBackend(context: Context) : AsrBackend {
    private val context = context.applicationContext
    private val client = AsrInferenceClient(this.context)
    @Volatile var partialResultCallback: ((String?) -> Unit)? = null
    @Volatile var resultCallback: ((String?) -> Unit)? = null
    @Volatile var errorCallback: ((String?) -> Unit)? = null
    @Volatile private var onState: ((RecognitionState) -> Unit)? = null
    @Volatile private var modelId = ""

    override fun setCallbacks(
        onResult: ((String) -> Unit)?,
        onPartial: ((String) -> Unit)?,
        onState: ((RecognitionState) -> Unit)?,
        onError: ((String) -> Unit)?,
    ) {
        resultCallback = onResult?.let { f -> { text: String? -> f(text ?: "") } }
        partialResultCallback = onPartial?.let { f -> { text: String? -> f(text ?: "") } }
        errorCallback = onError?.let { f -> { text: String? -> f(text ?: "") } }
        this.onState = onState
    }

    override fun initialize(): Boolean = initialize(InputLanguage.CHINESE)

    /** Picks the model selected for [language]; false while it is not fully downloaded. */
    override fun initialize(language: InputLanguage): Boolean {
        val manager = AsrModelManager(context)
        modelId = manager.getSelectedModelId(language)
        return manager.selection(modelId, language).ready
    }

    override fun start(language: InputLanguage): Boolean {
        if (!initialize(language)) return false
        val started = runBlocking { client.startAsr(this@OfflineAsrBackend, language, modelId) }
        if (started) onState?.invoke(RecognitionState.LISTENING)
        return started
    }

    /** Pushed audio (the online backend's recording, when it falls back here) replaces the service's microphone. */
    override fun processAudioChunk(pcm: ByteArray) = client.acceptPcm(pcm)

    override fun stop() {
        onState?.invoke(RecognitionState.PROCESSING)
        try {
            val text = runBlocking { client.stopAsr() }
            resultCallback?.invoke(text)
            onState?.invoke(RecognitionState.IDLE)
        } catch (e: IllegalStateException) {
            errorCallback?.invoke(e.message)
            onState?.invoke(RecognitionState.ERROR)
        }
    }

    override fun getFinishTimeoutMs(): Long = 10_000L

    override fun cancel() {
        runBlocking { client.releaseAsr() }
        onState?.invoke(RecognitionState.IDLE)
    }

    override fun release() {
        cancel()
        client.unbind()
    }
}
