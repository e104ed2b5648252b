/*
 * Stand-in for sherpa-onnx's offline recognizer (see Fbank.kt): runs the configured CTC model on
 * log-mel features of the whole utterance and decodes greedily with tokens.txt.
 */
package com.k2fsa.sherpa.onnx

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import java.io.File

data class OfflineRecognizerConfig(
    val model: String,
    val tokens: String,
    val numThreads: Int = 1,
)

class OfflineRecognizerResult(
    val text: String,
    val tokens: Array<String>,
    val timestamps: FloatArray,
)

class OfflineRecognizer(config: OfflineRecognizerConfig) {
    private val tokens: Map<Int, String> = File(config.tokens).readLines().mapNotNull { line ->
        val cut = line.lastIndexOf(' ')
        if (cut <= 0) null else line.substring(cut + 1).trim().toIntOrNull()?.let { it to line.substring(0, cut) }
    }.toMap()
    private var session: OrtSession? = OrtEnvironment.getEnvironment().createSession(
        config.model,
        OrtSession.SessionOptions().apply { setIntraOpNumThreads(config.numThreads) },
    )
    private val results = HashMap<OfflineStream, OfflineRecognizerResult>()

    fun createStream(): OfflineStream = OfflineStream()

    fun decode(stream: OfflineStream) {
        val model = checkNotNull(session) { "released" }
        val features = Fbank.compute(stream.audio(), stream.sampleRate)
        val words = ArrayList<String>()
        val times = ArrayList<Float>()
        if (features.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val logits = (Fbank.run(model, features) as Array<Array<FloatArray>>)[0]
            var previous = 0
            logits.forEachIndexed { t, row ->
                var best = 0
                for (k in row.indices) if (row[k] > row[best]) best = k
                // 0 is the CTC blank; repeats of the same token collapse.
                if (best != 0 && best != previous) {
                    tokens[best]?.let { words.add(it); times.add(t * 0.01f) }
                }
                previous = best
            }
        }
        val text = words.joinToString("").replace('▁', ' ').trim()
        synchronized(results) { results[stream] = OfflineRecognizerResult(text, words.toTypedArray(), times.toFloatArray()) }
    }

    /**
     * Removes the stored result, so a second call for the same stream gives an empty result; in
     * sherpa-onnx the result stays with the stream and reads the same each time.
     */
    fun getResult(stream: OfflineStream): OfflineRecognizerResult =
        synchronized(results) { results.remove(stream) } ?: OfflineRecognizerResult("", emptyArray(), FloatArray(0))

    fun release() {
        session?.close()
        session = null
    }
}
