/*
 * Stand-in for sherpa-onnx's speaker embedding extractor (see Fbank.kt): runs the configured
 * speaker model on log-mel features and averages its output over time into one unit vector.
 */
package com.k2fsa.sherpa.onnx

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import kotlin.math.sqrt

data class SpeakerEmbeddingExtractorConfig(
    val model: String,
    val numThreads: Int = 1,
    val debug: Boolean = false,
    val provider: String = "cpu",
)

class SpeakerEmbeddingExtractor(config: SpeakerEmbeddingExtractorConfig) {
    private var session: OrtSession? = OrtEnvironment.getEnvironment().createSession(
        config.model,
        OrtSession.SessionOptions().apply { setIntraOpNumThreads(config.numThreads) },
    )

    fun createStream(): OnlineStream = OnlineStream()

    /** Ready once the input is finished and holds at least one feature frame. */
    fun isReady(stream: OnlineStream): Boolean = stream.finished && stream.samples.size >= 400

    fun compute(stream: OnlineStream): FloatArray {
        val model = checkNotNull(session) { "released" }
        val features = Fbank.compute(stream.audio(), stream.sampleRate)
        val out = Fbank.run(model, features)
        @Suppress("UNCHECKED_CAST")
        val vector = when (out) {
            is Array<*> -> when (val first = out[0]) {
                is FloatArray -> first
                is Array<*> -> {
                    val rows = first as Array<FloatArray>
                    FloatArray(rows[0].size) { d -> rows.sumOf { it[d].toDouble() }.toFloat() / rows.size }
                }
                else -> error("unexpected output")
            }
            else -> error("unexpected output")
        }
        val norm = sqrt(vector.sumOf { (it * it).toDouble() }).toFloat().takeIf { it > 0f } ?: 1f
        return FloatArray(vector.size) { vector[it] / norm }
    }

    fun release() {
        session?.close()
        session = null
    }
}
