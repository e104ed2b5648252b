package com.melrorio.xime.speech

import java.io.ByteArrayOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One dictation on the resident engine. Audio comes in as 16 kHz 16-bit PCM; about every second
 * the audio so far is previewed with the first pass and published as partial text, and finish
 * decodes the whole utterance (with the second pass when there is one).
 */
class LocalSpeechSession(
    val engine: SherpaSpeechEngine,
    private val onPartial: (String) -> Unit,
    private val onEnd: () -> Unit,
) : ResidentSession {
    val abandoned = AtomicBoolean(false)
    val failed = AtomicBoolean(false)
    val outputLock = Any()
    /** Final text per region id, once the region has ended. */
    val ended = HashMap<Long, String>()
    private val previews = HashMap<Long, String>()
    private val audio = ByteArrayOutputStream()
    private var previewedBytes = 0
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "speech-session") }

    override fun acceptPcm(pcm: ByteArray) {
        if (abandoned.get()) return
        val snapshot = synchronized(audio) {
            audio.write(pcm)
            if (audio.size() - previewedBytes < PREVIEW_BYTES) return
            previewedBytes = audio.size()
            audio.toByteArray()
        }
        try {
            worker.execute {
                try {
                    if (abandoned.get() || failed.get()) return@execute
                    val text = engine.preview(SherpaSpeechEngine.pcmToFloat(snapshot))
                    synchronized(outputLock) { if (!ended.containsKey(REGION)) publish(REGION, text) }
                } catch (e: Exception) {
                    failed.set(true)
                }
            }
        } catch (e: RejectedExecutionException) {
            // The session is finishing or cancelled; no preview is needed any more.
        }
    }

    /** Records [text] as the latest preview of region [id] and reports the text of all regions. */
    fun publish(id: Long, text: String) {
        val joined = synchronized(outputLock) {
            previews[id] = text
            previews.toSortedMap().values.joinToString("")
        }
        onPartial(joined)
    }

    override fun finish(): String {
        val pcm = synchronized(audio) { audio.toByteArray() }
        awaitIdle()
        return try {
            val text = if (pcm.isEmpty() || abandoned.get()) "" else engine.decode(SherpaSpeechEngine.pcmToFloat(pcm))
            synchronized(outputLock) { ended[REGION] = text }
            text
        } finally {
            onEnd()
        }
    }

    override fun cancel() {
        abandoned.set(true)
        worker.shutdownNow()
        // A preview decode still running holds the engine: onEnd lets the engine be released.
        worker.awaitTermination(30, TimeUnit.SECONDS)
        onEnd()
    }

    override fun awaitIdle() {
        worker.shutdown()
        worker.awaitTermination(30, TimeUnit.SECONDS)
    }

    private companion object {
        const val REGION = 0L
        /** One second of 16 kHz 16-bit audio. */
        const val PREVIEW_BYTES = 32000
    }
}
