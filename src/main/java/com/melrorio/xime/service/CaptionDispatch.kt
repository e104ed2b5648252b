package com.melrorio.xime.service

import com.k2fsa.sherpa.onnx.Vad
import com.melrorio.xime.speech.SherpaSpeechEngine
import com.melrorio.xime.speech.caption.SpeakerTracker

/**
 * Sends one caption session's text to its client while the session's generation is current.
 * Each utterance is one segment; text with speaker tracking goes out as provisional ("virtual").
 * With [tracker], the audio heard is cut into utterances at their silences: each one ends as its
 * segment, with its text and its speaker (its samples' voice print labelled by the tracker).
 */
internal class CaptionDispatch(
    private val service: AsrInferenceService,
    private val generation: Long,
    private val callback: ICaptionCallback,
    private val tracker: SpeakerTracker? = null,
) {
    val token = callback.asBinder()
    private val started = System.currentTimeMillis()
    private val segmentId = service.captionGeneration.get() * 1000L
    private val vad = tracker?.let { Vad() }
    private var carry = FloatArray(0)
    /** The utterances ended; the next one is segment [segmentId] + [utterances]. */
    @Volatile private var utterances = 0
    /** Where the utterance being heard starts in the stream, and the text the stream's previews begin with before it. */
    @Volatile private var utteranceStartMs = 0L
    @Volatile private var ended = ""

    private fun send(text: String, isFinal: Boolean, extra: String?, speaker: Int = -1, id: Long = segmentId + utterances,
                     start: Long = utteranceStartMs, end: Long = System.currentTimeMillis() - started) {
        if (service.captionGeneration.get() != generation) return
        try {
            // Start and end are offsets into the session's stream, as the client adds them to its
            // own start time.
            callback.onSegment(id, text, start, end, speaker, isFinal, extra)
            if (speaker != -1) callback.onSpeaker(speaker, id, isFinal)
        } catch (_: Exception) {
            // The caption client may be gone.
        }
    }

    fun onPartialResult(text: String) = send(text, false, null)

    /** The stream's preview less the utterances ended: the one being heard, when it says anything yet. */
    fun onVirtualResult(text: String) {
        text.removePrefix(ended).takeIf { it.isNotEmpty() }?.let { send(it, false, "virtual") }
    }

    fun onFinalResult(text: String) = send(text, true, null)

    /** Takes the session's audio (16 kHz 16-bit PCM) in 512-sample windows; each utterance it ends is sent. */
    fun hear(pcm: ByteArray) {
        val vad = vad ?: return
        val all = carry + SherpaSpeechEngine.pcmToFloat(pcm)
        var at = 0
        while (all.size - at >= 512) {
            vad.acceptWaveform(all.copyOfRange(at, at + 512))
            at += 512
        }
        carry = all.copyOfRange(at, all.size)
        while (!vad.empty()) {
            val utterance = vad.front()
            vad.pop()
            endUtterance(utterance.start / 16L, utterance.samples)
        }
    }

    private fun endUtterance(startMs: Long, samples: FloatArray) {
        val engine = service.sessions.engine ?: return
        val text = engine.decode(samples)
        val endMs = startMs + samples.size / 16L
        val id = segmentId + utterances
        val speaker = service.embeddingSource(samples, 16000)?.let { print -> tracker!!.label(id, startMs, endMs, print) } ?: -1
        ended += text
        utterances++
        utteranceStartMs = endMs
        send(text, true, null, speaker, id, startMs, endMs)
    }
}
