/*
 * Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), which no registry here serves. It holds only
 * the members the app calls and does the work itself: 80-bin log-mel features computed here, the
 * configured ONNX model run through onnxruntime's JVM jar, and greedy CTC decoding with the model's
 * tokens.txt. Not the k2-fsa library.
 */
package com.k2fsa.sherpa.onnx

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.nio.FloatBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.sin

/** Log-mel filter bank features (25 ms frames, 10 ms hop, 80 bins) for 16 kHz audio. */
internal object Fbank {
    const val BINS = 80
    /**
     * Frames are a fixed 400 samples with a 160-sample hop whatever sampleRate is given;
     * sherpa-onnx resamples other rates to the model's rate first, while here the rate only moves
     * the mel filters.
     */
    private const val FRAME = 400
    private const val HOP = 160
    private const val FFT = 512

    fun compute(samples: FloatArray, sampleRate: Int): Array<FloatArray> {
        val rate = sampleRate.toFloat()
        if (samples.size < FRAME) return emptyArray()
        val count = 1 + (samples.size - FRAME) / HOP
        val mel = melBank(rate)
        return Array(count) { f ->
            val re = DoubleArray(FFT)
            val im = DoubleArray(FFT)
            var mean = 0.0
            for (i in 0 until FRAME) mean += samples[f * HOP + i]
            mean /= FRAME
            // A Hamming window after removing the mean, with no pre-emphasis; the Kaldi-style
            // fbank sherpa-onnx uses defaults to a Povey window and 0.97 pre-emphasis, so values
            // differ from the library's.
            for (i in 0 until FRAME) {
                val w = 0.54 - 0.46 * cos(2 * PI * i / (FRAME - 1))
                re[i] = (samples[f * HOP + i] - mean) * w
            }
            fft(re, im)
            val power = DoubleArray(FFT / 2 + 1) { re[it] * re[it] + im[it] * im[it] }
            FloatArray(BINS) { b ->
                var e = 0.0
                val weights = mel[b]
                for (k in weights.indices) e += weights[k] * power[k]
                ln(max(e, 1e-10)).toFloat()
            }
        }
    }

    private fun melBank(rate: Float): Array<DoubleArray> {
        fun toMel(hz: Double) = 1127.0 * ln(1.0 + hz / 700.0)
        val low = toMel(20.0)
        val high = toMel(rate / 2.0)
        val centers = DoubleArray(BINS + 2) { low + (high - low) * it / (BINS + 1) }
        return Array(BINS) { b ->
            DoubleArray(FFT / 2 + 1) { k ->
                val m = toMel(k * rate.toDouble() / FFT)
                when {
                    m <= centers[b] || m >= centers[b + 2] -> 0.0
                    m <= centers[b + 1] -> (m - centers[b]) / (centers[b + 1] - centers[b])
                    else -> (centers[b + 2] - m) / (centers[b + 2] - centers[b + 1])
                }
            }
        }
    }

    private fun fft(re: DoubleArray, im: DoubleArray) {
        val n = re.size
        var j = 0
        for (i in 1 until n) {
            var bit = n shr 1
            while (j and bit != 0) { j = j xor bit; bit = bit shr 1 }
            j = j xor bit
            if (i < j) { re[i] = re[j].also { re[j] = re[i] }; im[i] = im[j].also { im[j] = im[i] } }
        }
        var len = 2
        while (len <= n) {
            val ang = -2 * PI / len
            for (i in 0 until n step len) {
                for (k in 0 until len / 2) {
                    val wr = cos(ang * k)
                    val wi = sin(ang * k)
                    val ar = re[i + k + len / 2] * wr - im[i + k + len / 2] * wi
                    val ai = re[i + k + len / 2] * wi + im[i + k + len / 2] * wr
                    re[i + k + len / 2] = re[i + k] - ar
                    im[i + k + len / 2] = im[i + k] - ai
                    re[i + k] += ar
                    im[i + k] += ai
                }
            }
            len = len shl 1
        }
    }

    /** Runs [session] on features shaped (1, frames, 80) and returns its first output. */
    fun run(session: OrtSession, features: Array<FloatArray>): Any {
        val env = OrtEnvironment.getEnvironment()
        val flat = FloatArray(features.size * BINS)
        features.forEachIndexed { i, row -> row.copyInto(flat, i * BINS) }
        return OnnxTensor.createTensor(env, FloatBuffer.wrap(flat), longArrayOf(1, features.size.toLong(), BINS.toLong())).use { x ->
            session.run(mapOf(session.inputNames.first() to x)).use { it[0].value }
        }
    }
}

/** Audio collected for one utterance. */
open class AudioStream {
    internal val samples = ArrayList<Float>()
    internal var sampleRate = 16000
    internal var finished = false

    fun acceptWaveform(samples: FloatArray, sampleRate: Int) {
        this.sampleRate = sampleRate
        samples.forEach { this.samples.add(it) }
    }

    fun inputFinished() {
        finished = true
    }

    fun release() {
        samples.clear()
    }

    internal fun audio(): FloatArray = samples.toFloatArray()
}

class OnlineStream : AudioStream()

class OfflineStream : AudioStream()
