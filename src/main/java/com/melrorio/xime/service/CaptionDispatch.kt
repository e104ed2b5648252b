package com.melrorio.xime.service

/**
 * Sends one caption session's text to its client while the session's generation is current.
 * Each utterance is one segment; text with speaker tracking goes out as provisional ("virtual").
 */
internal class CaptionDispatch(
    private val service: AsrInferenceService,
    private val generation: Long,
    private val callback: ICaptionCallback,
) {
    private val started = System.currentTimeMillis()
    private val segmentId = service.captionGeneration.get() * 1000L

    private fun send(text: String, isFinal: Boolean, extra: String?) {
        if (service.captionGeneration.get() != generation) return
        try {
            // Start and end are offsets into the session's stream, as the client adds them to its
            // own start time.
            callback.onSegment(segmentId, text, 0L, System.currentTimeMillis() - started, -1, isFinal, extra)
        } catch (_: Exception) {
            // The caption client may be gone.
        }
    }

    fun onPartialResult(text: String) = send(text, false, null)

    fun onVirtualResult(text: String) = send(text, false, "virtual")

    fun onFinalResult(text: String) = send(text, true, null)
}
