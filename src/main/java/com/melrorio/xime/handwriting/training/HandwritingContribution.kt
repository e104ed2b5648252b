package com.melrorio.xime.handwriting.training

import android.content.Context
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InterruptedIOException
import java.util.zip.GZIPOutputStream

/**
 * Handwriting sample contribution: license consent, the writer id, the
 * prompt deck, local counters and the gzip upload of sample lines.
 */
object HandwritingContribution {

    private val client by lazy { OkHttpClient() }

    /** Size caps a sample line must stay within. */
    data class Limits(val label: Int, val strokes: Int, val points: Int) {
        fun accepts(line: String): Boolean {
            // Lines that do not parse as JSON are rejected; a line with no strokes array passes on
            // its label alone.
            val json = runCatching { JSONObject(line) }.getOrNull() ?: return false
            if (json.optString("label").length > label) return false
            val strokeArray = json.optJSONArray("strokes") ?: return true
            if (strokeArray.length() > strokes) return false
            var total = 0
            for (i in 0 until strokeArray.length()) {
                // Points are summed over all strokes, e.g. strokes of 3 and 4 points total 7; a
                // non-object stroke adds 0.
                total += strokeArray.optJSONObject(i)?.optJSONArray("points")?.length() ?: 0
            }
            return total <= points
        }
    }

    data class UploadResult(val count: Int, val held: Int)

    /** True once the user has accepted the CC0-1.0 license. */
    fun consented(context: Context): Boolean =
        context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)
            .getString("accepted_license", null) == "CC0-1.0"

    /**
     * The sample's `id` field, or the line's [String.hashCode] when the line
     * has no usable id.
     */
    fun idOf(sample: String): String =
        runCatching { org.json.JSONObject(sample).optString("id") }
            .getOrNull()?.takeIf { it.isNotEmpty() } ?: sample.hashCode().toString()

    /**
     * The sequence is lazy and the stream closes when block returns, so block must consume the
     * lines before returning.
     */
    fun <T> asset(context: Context, path: String, block: (Sequence<String>) -> T): T =
        context.assets.open(path).bufferedReader().use { block(it.lineSequence()) }

    /**
     * Prompts drawn from the pool, seeded by the writer id; falls back to the
     * theme list when the pool can't be built.
     */
    fun prompts(context: Context): List<TrainingPrompt> {
        // Rows with fewer than three tab-separated columns are dropped; the second column is not
        // used.
        val themes = asset(context, "handwriting/contribute_prompts.tsv") { lines ->
            lines.mapNotNull { line ->
                line.split('\t').takeIf { it.size >= 3 }?.let { cols ->
                    TrainingPrompt(cols[0], TrainingPromptType.LABEL, cols[2], source = "theme")
                }
            }.toList()
        }
        // Any failure while building the pool deck falls back to the theme list; loading the
        // themes is not guarded.
        return runCatching {
            val pools = asset(context, "handwriting/contribute_pool.tsv") { lines ->
                ContributePromptDeck.pools(lines.toList(), themes)
            }
            // Seeding by writer id gives each writer the same deck on every call.
            val seed = ContributePromptDeck.seedOf(writerId(context), "")
            ContributePromptDeck.handwriting(pools, seed)
        }.getOrDefault(themes)
    }

    fun writerId(context: Context): String {
        val prefs = context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)
        // The first call makes a 16-hex-char id from a dashless UUID and stores it, so later calls
        // reuse it.
        return prefs.getString("writer", null) ?: java.util.UUID.randomUUID()
            .toString().replace("-", "").take(16)
            .also { prefs.edit().putString("writer", it).apply() }
    }

    /** Ids of samples held back from the uploaded count. */
    fun setHeld(context: Context, ids: Set<String>) {
        context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)
            .edit().putStringSet("held_ids", ids.toSet()).apply() // toSet: snapshot
    }

    /** Persists the deck position for one choice. */
    fun setPosition(context: Context, kind: ContributePromptDeck.Choice, value: Int) {
        context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)
            .edit().putInt("pos_" + kind.name, value).apply()
    }

    /** Uploaded lines minus the held ones, never below zero. */
    fun uploadedCount(context: Context): Int {
        val prefs = context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE)
        // Held ids are subtracted, and the result is clamped so it stays at zero or above.
        val held = (prefs.getStringSet("held_ids", null) ?: emptySet()).toSet().size
        return (prefs.getInt("uploaded_lines", 0) - held).coerceAtLeast(0)
    }

    internal fun licensedSample(line: String): String =
        JSONObject(line).put("license", "CC0-1.0").toString()

    /**
     * Gzips the sample lines and uploads them; throws [IllegalStateException]
     * when the payload is too large or the server doesn't confirm every line.
     */
    fun post(context: Context, lines: List<String>) {
        // Every line ends with a newline and is tagged with the license; a line that is not JSON
        // throws here, before any network call.
        val bytes = lines.joinToString("\n", postfix = "\n", transform = ::licensedSample).toByteArray()
        val body = ByteArrayOutputStream().also { out ->
            GZIPOutputStream(out).use { it.write(bytes) }
        }.toByteArray()
        // The 8388608-byte (8 MiB) cap applies to the gzipped body, not the raw text.
        check(body.size <= 8388608L) { "\u6837\u672c\u592a\u591a\uff0c\u8bf7\u5148\u5206\u4eab\u6587\u4ef6" }
        val request = Request.Builder()
            .url(context.getSharedPreferences("handwriting_contribute", Context.MODE_PRIVATE).getString("upload_url", null) ?: "https://handwriting-upload.example/upload")
            .header("User-Agent", "CyIME/1.15.108")
            .header("X-CyIME-Writer", writerId(context))
            .header("X-CyIME-Format", "cyime-handwriting-training/1")
            .post(body.toRequestBody("application/gzip".toMediaType()))
            .build()
        // Only InterruptedIOException is rewrapped; other IOExceptions propagate unchanged.
        val response = try {
            client.newCall(request).execute()
        } catch (e: InterruptedIOException) {
            // a timeout usually means the server is still starting up
            throw IllegalStateException(
                "\u670d\u52a1\u5668\u5728\u542f\u52a8\uff0c\u8fc7\u4e00\u5206\u949f\u518d\u70b9\u4e0a\u4f20", e
            )
        }
        response.use {
            val json = runCatching { JSONObject(it.body.string()) }.getOrNull()
            // A reply that is not JSON, or one reporting a count other than lines.size, counts as
            // a failed upload.
            if (!it.isSuccessful || json == null || !json.optBoolean("ok") ||
                json.optInt("count", -1) != lines.size
            ) {
                throw IllegalStateException(
                    json?.optString("error")?.takeIf { error -> error.isNotBlank() }
                        ?: "\u4e0a\u4f20\u672a\u83b7\u786e\u8ba4\uff08${it.code}\uff09"
                )
            }
        }
    }
}
