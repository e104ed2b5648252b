/*
 * Stand-in for sherpa-onnx's voice activity detector (see Fbank.kt): an energy gate over 512-sample
 * windows instead of the Silero model; speech runs come out as segments.
 */
package com.k2fsa.sherpa.onnx

import kotlin.math.sqrt

class SpeechSegment(val start: Int, val samples: FloatArray)

class Vad(private val threshold: Float = 0.01f, private val minSilenceWindows: Int = 8) {
    private val segments = ArrayDeque<SpeechSegment>()
    private val current = ArrayList<Float>()
    private var start = 0
    private var offset = 0
    private var silence = 0

    fun acceptWaveform(samples: FloatArray) {
        val rms = sqrt(samples.sumOf { (it * it).toDouble() } / maxOf(1, samples.size)).toFloat()
        if (rms >= threshold) {
            if (current.isEmpty()) start = offset
            silence = 0
            samples.forEach { current.add(it) }
        } else if (current.isNotEmpty()) {
            samples.forEach { current.add(it) }
            if (++silence >= minSilenceWindows) cut()
        }
        offset += samples.size
    }

    private fun cut() {
        if (current.isNotEmpty()) segments.addLast(SpeechSegment(start, current.toFloatArray()))
        current.clear()
        silence = 0
    }

    fun empty(): Boolean = segments.isEmpty()

    fun front(): SpeechSegment = segments.first()

    fun pop() {
        segments.removeFirst()
    }

    fun isSpeechDetected(): Boolean = current.isNotEmpty()

    fun flush() = cut()

    fun reset() {
        segments.clear()
        current.clear()
        offset = 0
        silence = 0
    }

    /**
     * Only clears state, leaving the detector usable; sherpa-onnx's release frees the native
     * detector, which must not be used afterwards.
     */
    fun release() = reset()
}
