/*
 * Loads an ONNX handwriting model with its character index and turns one ink sample into ranked
 * character candidates. A personal model under the external files directory is preferred over the
 * bundled one. predictRaw yields an empty list until bind succeeds. Every method that touches the
 * session holds the instance lock, so loading, prediction and closing never overlap.
 */
package com.melrorio.xime.service

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import com.melrorio.xime.handwriting.HandwritingRawCandidate
import java.io.File
import java.nio.FloatBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the handwriting model (models/ochwpro: ochwpro.onnx plus char_index.json) open for
 * recognition. bind loads it, release closes the session, unbind drops everything.
 */
class InferenceClient(context: Context) {
    private val context = context.applicationContext
    @Volatile private var session: OrtSession? = null
    @Volatile private var chars: List<String> = emptyList()

    val isBound: Boolean get() = session != null

    @Synchronized
    fun bind(): Boolean {
        // An open session returns at once, so repeated binds load nothing twice.
        if (session != null) return true
        val dir = File(File(context.filesDir, "models"), "ochwpro")
        val personal = File(context.getExternalFilesDir(null) ?: context.filesDir, "handwriting_models/ochwpro-personal.onnx")
        // Only the model can come from the personal file; the index is always read from the
        // bundled directory.
        val model = personal.takeIf { it.isFile } ?: File(dir, "ochwpro.onnx")
        val index = File(dir, "char_index.json")
        // Either file missing returns false and leaves both the session and chars untouched.
        if (!model.isFile || !index.isFile) return false
        chars = readIndex(index.readText())
        session = OrtEnvironment.getEnvironment().createSession(model.path, OrtSession.SessionOptions())
        return true
    }

    /**
     * Runs the model on one ink of [shape] (1, points, 3: x, y, stroke end) and returns the [top]
     * best characters with softmax scores, best first.
     */
    @Synchronized
    fun predictRaw(points: FloatArray, shape: IntArray, top: Int): List<HandwritingRawCandidate> {
        val current = session ?: return emptyList()
        val env = OrtEnvironment.getEnvironment()
        // The shape's ints become ONNX dims: a 1×50×3 ink takes 150 floats. Only the first row of
        // the first output is read.
        val logits = OnnxTensor.createTensor(env, FloatBuffer.wrap(points), LongArray(shape.size) { shape[it].toLong() }).use { input ->
            current.run(mapOf(current.inputNames.first() to input)).use { result ->
                @Suppress("UNCHECKED_CAST")
                (result[0].value as Array<FloatArray>)[0]
            }
        }
        // Subtracting the max keeps every exp within 0..1. For example, logits 2 and 1 give 1 and
        // 0.37, which score 0.73 and 0.27.
        val max = logits.maxOrNull() ?: return emptyList()
        val exp = FloatArray(logits.size) { Math.exp((logits[it] - max).toDouble()).toFloat() }
        val sum = exp.sum()
        // Because top is applied before the index check, fewer than top candidates can come back.
        return exp.indices.sortedByDescending { exp[it] }.take(top)
            .filter { it < chars.size }
            .map { HandwritingRawCandidate(chars[it], it, exp[it] / sum) }
    }

    /**
     * Runs on the IO dispatcher and keeps chars, although bind reads the index again anyway.
     */
    suspend fun release() = withContext(Dispatchers.IO) {
        synchronized(this@InferenceClient) {
            session?.close()
            session = null
        }
    }

    fun unbind() {
        synchronized(this) {
            session?.close()
            session = null
            chars = emptyList()
        }
    }

    companion object {
        /** char_index.json is either an array of characters or an object of index to character. */
        fun readIndex(text: String): List<String> {
            val trimmed = text.trim()
            if (trimmed.startsWith("[")) {
                val arr = JSONArray(trimmed)
                return List(arr.length()) { arr.getString(it) }
            }
            val obj = JSONObject(trimmed)
            val out = ArrayList<String>()
            obj.keys().forEach { key ->
                val i = key.toInt()
                // Gaps are padded with empty strings: keys "0" and "3" give four entries, with ""
                // at 1 and 2.
                while (out.size <= i) out.add("")
                out[i] = obj.getString(key)
            }
            return out
        }
    }
}
