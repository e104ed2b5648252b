package com.melrorio.xime.speech

import android.content.Context
import com.k2fsa.sherpa.onnx.OfflineRecognizer
import com.k2fsa.sherpa.onnx.OfflineRecognizerConfig
import com.k2fsa.sherpa.onnx.Vad
import java.io.File

/**
 * The resident recogniser of one model selection: the first-pass recogniser, the optional
 * second pass (finalizer) that re-decodes whole utterances, and for Japanese a VAD that cuts the
 * audio into utterances. Recognisers are loaded on first use and can be released apart.
 */
class SherpaSpeechEngine(context: Context, val selection: AsrModelManager.Selection) {
    private val context = context.applicationContext
    val japanese: Boolean = selection.language == "ja"
    @Volatile var offline: OfflineRecognizer? = null
    @Volatile var finalizer: OfflineRecognizer? = null
    @Volatile var japaneseVad: Vad? = if (japanese) Vad() else null

    private fun load(info: AsrModelManager.AsrModelInfo?, dir: File?): OfflineRecognizer? {
        if (info == null || dir == null) return null
        val model = listOf("model.int8.onnx", "model.onnx", info.encoderFile).map { File(dir, it) }.firstOrNull { it.isFile }
            ?: return null
        return OfflineRecognizer(OfflineRecognizerConfig(model.path, File(dir, "tokens.txt").path))
    }

    @Synchronized
    fun firstPass(): OfflineRecognizer? = offline ?: load(selection.first, selection.firstDir).also { offline = it }

    @Synchronized
    fun secondPass(): OfflineRecognizer? = finalizer ?: load(selection.second, selection.secondDir).also { finalizer = it }

    private fun run(recognizer: OfflineRecognizer, samples: FloatArray): String {
        val stream = recognizer.createStream()
        try {
            stream.acceptWaveform(samples, 16000)
            recognizer.decode(stream)
            return recognizer.getResult(stream).text
        } finally {
            stream.release()
        }
    }

    /** Quick text of audio still being spoken: the first pass only. */
    fun preview(samples: FloatArray): String = firstPass()?.let { run(it, samples) } ?: ""

    /** Final text of one utterance: the second pass when the selection has one and it hears anything. */
    fun decode(samples: FloatArray): String {
        val first = preview(samples)
        val second = if (selection.secondDir != null) secondPass()?.let { run(it, samples) } else null
        return second?.takeIf { it.isNotBlank() } ?: first
    }

    @Synchronized
    fun releaseSecondPass() {
        finalizer?.release()
        finalizer = null
    }

    @Synchronized
    fun release() {
        releaseSecondPass()
        offline?.release()
        offline = null
        japaneseVad?.release()
    }

    companion object {
        /** Moves every finished VAD segment's samples into [out]. */
        fun drain(vad: Vad, out: MutableList<FloatArray>) {
            while (!vad.empty()) {
                out.add(vad.front().samples)
                vad.pop()
            }
        }

        /** 16-bit little-endian PCM to floats in [-1, 1]. */
        fun pcmToFloat(pcm: ByteArray): FloatArray = FloatArray(pcm.size / 2) { i ->
            ((pcm[2 * i].toInt() and 0xff) or (pcm[2 * i + 1].toInt() shl 8)).toShort() / 32768f
        }
    }
}
