/*
 * Stores and matches handwriting templates per script. Each template is a label plus a feature
 * computed from stroke points by that script's backend: a dense ONNX embedding for LATIN, or a
 * feature from KanaMarks probabilities for KANA. recognize ranks the user's entries and the
 * built-in defaults by dot product against the ink's feature, and keeps that feature so
 * learnSelection can store it under the chosen label. User entries load lazily from JSON into
 * cache and are written back through a temp file. Defaults are built once per script, and a
 * persisted copy is reused only while the model file is unchanged.
 */
package com.melrorio.xime.handwriting

import android.content.Context
import ai.onnxruntime.OnnxTensor
import android.util.Log
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.util.clipboardSearch
import com.melrorio.xime.util.manual
import com.melrorio.xime.util.sensitiveEditor
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import org.json.JSONArray
import org.json.JSONObject

/**
 * Personal handwriting templates per script, each with one recognizer backend:
 *
 * - LATIN: custom InkSeq2Seq formula encoder.
 * - KANA: OCHWPro.
 *
 * Template learning stores only this backend's embedding.
 */
object HandwritingTemplates {
    private const val TAG = "HandwritingTemplates"

    /**
     * fileName is the JSON file under dir() that holds the user's templates for this script.
     */
    enum class Script(val fileName: String) {
        KANA("kana_templates_och_v2.json"),
        LATIN("latin_templates.json"),
        ;

        /**
         * prepareDefaults and importTrainingSamples return early when this is false.
         */
        fun available(ctx: Context): Boolean = when (this) {
            KANA -> HandwritingAssets.hasKanaModel(ctx)
            LATIN -> FormulaRecognizer.isAvailable(ctx)
        }

        fun accepts(label: String): Boolean = when (this) {
            // Exactly one printable ASCII character, space through tilde: "a" passes, while "ab"
            // and "é" are rejected.
            LATIN -> label.length == 1 && label[0].code in 0x20..0x7e
            KANA -> KanaMarks.isJapaneseGlyph(label)
        }

        companion object {
            /** The script written for [language]: Latin letters for English, kana for Japanese; none for the others. */
            fun forLanguage(language: InputLanguage): Script? = when (language) {
                InputLanguage.ENGLISH -> LATIN
                InputLanguage.JAPANESE -> KANA
                else -> null
            }
        }
    }

    /**
     * A feature is either dense (LATIN embeddings) or sparse parallel idx/vals arrays; the sparse
     * merge in dot needs idx sorted ascending.
     */
    class Feature(
        val dense: FloatArray? = null,
        val idx: IntArray? = null,
        val vals: FloatArray? = null,
    ) {
        /**
         * Dense-to-dense uses a plain dot product, and anything else falls through to the sparse
         * merge. If either side lacks idx or vals, the result is 0.
         */
        fun dot(other: Feature): Float {
            val otherDense = other.dense
            dense?.let { d ->
                if (otherDense != null) {
                    var score = 0f
                    // Lengths differing, e.g. 3 and 5, only the first 3 products count.
                    for (i in 0 until minOf(d.size, otherDense.size)) score += d[i] * otherDense[i]
                    return score
                }
            }
            val i0 = idx ?: return 0f
            val v0 = vals ?: return 0f
            val i1 = other.idx ?: return 0f
            val v1 = other.vals ?: return 0f
            var a = 0
            var b = 0
            var score = 0f
            // Both index arrays are sorted ascending; merge them.
            while (a < i0.size && b < i1.size) {
                when {
                    // Example: i0=[2,5,9] and i1=[5,9,11] score v0[1]*v1[0] + v0[2]*v1[1];
                    // unmatched indexes just advance their cursor.
                    i0[a] == i1[b] -> score += v0[a++] * v1[b++]
                    i0[a] < i1[b] -> a++
                    else -> b++
                }
            }
            return score
        }
    }

    /**
     * source is "builtin" for defaults, the sample id for imported samples, and empty for learned
     * selections.
     */
    class Entry(val label: String, val feat: Feature, val source: String)

    /**
     * Per-script user templates, filled on first use by entries and changed in place by add.
     */
    val cache = HashMap<Script, MutableList<Entry>>()
    /**
     * A key's presence means that script's defaults are ready, so prepareDefaults skips rebuilding
     * them.
     */
    val defaults = HashMap<Script, List<Entry>>()

    @Volatile var lastScript: Script? = null
    @Volatile var lastFeature: Feature? = null

    fun dir(ctx: Context): File = File(ctx.filesDir, "handwriting_templates").apply { mkdirs() }

    /**
     * User templates plus built-in defaults, with the defaults counted as 0 until prepareDefaults
     * has filled them.
     */
    fun count(ctx: Context, script: Script): Int =
        entries(ctx, script).size + synchronized(this) { defaults[script]?.size ?: 0 }

    fun prepareDefaults(ctx: Context, script: Script) {
        // Once defaults exist for the script, nothing is rebuilt.
        synchronized(this) { if (defaults.containsKey(script)) return }
        when (script) {
            Script.LATIN -> {
                if (!Script.LATIN.available(ctx)) return
                val model = FormulaRecognizer.model.dir(ctx)
                    .let { File(it, "formula_encoder.onnx") }
                // The marker ties the persisted defaults to this exact model file; a changed path,
                // size or modification time forces a rebuild.
                val marker = "${model.path}:${model.length()}:${model.lastModified()}"
                val persisted = File(dir(ctx), "latin_default_v1.json")
                // A missing file, bad JSON or a stale marker all yield null, which triggers the
                // rebuild below.
                var loaded = runCatching {
                    val obj = JSONObject(persisted.readText())
                    if (obj.getString("model") != marker) return@runCatching null
                    val arr = obj.getJSONArray("t")
                    List(arr.length()) { i ->
                        val item = arr.getJSONObject(i)
                        Entry(item.getString("l"), featureFromJson(item), "builtin")
                    }
                }.getOrNull()
                if (loaded == null) {
                    loaded = runCatching {
                        // In the asset, "chars" maps each label to variants; a variant is a list
                        // of strokes, and a stroke is a list of [x, y] points.
                        val root = JSONObject(ctx.assets.open("handwriting/latin_default_strokes.json")
                            .bufferedReader(Charsets.UTF_8).use { it.readText() })
                        val chars = root.getJSONObject("chars")
                        val built = ArrayList<Entry>()
                        chars.keys().forEach { label ->
                            val variants = chars.getJSONArray(label)
                            for (v in 0 until variants.length()) {
                                val arr = variants.getJSONArray(v)
                                val strokes = List(arr.length()) { s ->
                                    val points = arr.getJSONArray(s)
                                    List(points.length()) { p ->
                                        val xy = points.getJSONArray(p)
                                        xy.getDouble(0).toFloat() to xy.getDouble(1).toFloat()
                                    }
                                }
                                // Variants that the encoder cannot embed are skipped.
                                feature(ctx, Script.LATIN, strokes)?.let { feat ->
                                    built.add(Entry(label, feat, "builtin"))
                                }
                            }
                        }
                        // This returns from prepareDefaults without setting defaults, so a later
                        // call tries again.
                        if (built.isEmpty()) return
                        val arr = JSONArray()
                        built.forEach { e ->
                            arr.put(JSONObject().put("l", e.label)).let { toJson(e.feat, it.getJSONObject(it.length()-1)) }
                        }
                        // The file is written to a temp file and renamed over the target; if the
                        // rename fails, it is copied over the target and the temp file is deleted.
                        val tmp = File(persisted.path + ".tmp")
                        tmp.writeText(JSONObject().put("model", marker).put("t", arr).toString())
                        if (!tmp.renameTo(persisted)) tmp.copyTo(persisted, true).also { tmp.delete() }
                        built
                    }.onFailure { Log.w(TAG, "builtin latin templates failed", it) }.getOrNull() ?: return
                }
                synchronized(this) { defaults[Script.LATIN] = loaded }
            }
            Script.KANA -> {
                if (!Script.KANA.available(ctx)) return
                // A personal model in the external files directory wins when it exists; otherwise
                // the internal models/ochwpro file is used.
                val model = File(ctx.getExternalFilesDir(null) ?: ctx.filesDir,
                    "handwriting_models/ochwpro-personal.onnx").takeIf { it.isFile }
                    ?: File(File(File(ctx.filesDir, "models"), "ochwpro"), "ochwpro.onnx")
                val marker = "${model.path}:${model.length()}:${model.lastModified()}"
                val persistFile = File(dir(ctx), "kana_default_och_v2.json")
                var loaded = runCatching {
                    val obj = JSONObject(persistFile.readText())
                    if (obj.getString("model") != marker) return@runCatching null
                    obj.getJSONArray("t").let { list ->
                        List(list.length()) { i ->
                            val item = list.getJSONObject(i)
                            Entry(item.getString("l"), featureFromJson(item), "builtin")
                        }
                    }
                }.getOrNull()
                if (loaded == null) {
                    loaded = runCatching {
                        // Precomputed vectors come first; they apply only when the metadata names
                        // this model's SHA-256.
                        val sha = sha256(model)
                        val all = ArrayList<Entry>()
                        for (spec in BUILTIN_SETS) {
                            val meta = HandwritingAssets.readText(ctx, spec.meta)
                            val bytes = HandwritingAssets.open(ctx, spec.vectors).use { it.readBytes() }
                            // If any set fails to decode, the whole precomputed path is dropped
                            // and every set is encoded from strokes instead.
                            val parsed = decodePrecomputed(meta, sha, bytes) ?: return@runCatching null
                            all.addAll(parsed.map { Entry(it.first, it.second, "builtin") })
                        }
                        all
                    }.onFailure { Log.w(TAG, "precomputed kana templates unreadable", it) }.getOrNull()
                        ?: runCatching {
                            val all = ArrayList<Entry>()
                            BUILTIN_SETS.forEach { spec ->
                                val assetName = spec.strokes
                                val root = JSONObject(HandwritingAssets.readText(ctx, assetName))
                                val chars = root.getJSONObject("chars")
                                chars.keys().forEach { label ->
                                    val variants = chars.getJSONArray(label)
                                    for (v in 0 until variants.length()) {
                                        val arr = variants.getJSONArray(v)
                                        val strokes = List(arr.length()) { s ->
                                            val points = arr.getJSONArray(s)
                                            List(points.length()) { p ->
                                                val xy = points.getJSONArray(p)
                                                xy.getDouble(0).toFloat() to xy.getDouble(1).toFloat()
                                            }
                                        }
                                        feature(ctx, Script.KANA, strokes)?.let { feat ->
                                            all.add(Entry(label, feat, "builtin"))
                                        }
                                    }
                                }
                            }
                            // This returns from prepareDefaults without setting defaults, so the
                            // build is retried on the next call.
                            if (all.isEmpty()) return
                            val arr = JSONArray()
                            all.forEach { e ->
                                arr.put(JSONObject().put("l", e.label)).let { toJson(e.feat, it.getJSONObject(it.length()-1)) }
                            }
                            val tmp = File(persistFile.path + ".tmp")
                            tmp.writeText(JSONObject().put("model", marker).put("t", arr).toString())
                            if (!tmp.renameTo(persistFile)) tmp.copyTo(persistFile, true).also { tmp.delete() }
                            all
                        }.onFailure { Log.w(TAG, "builtin kana templates failed", it) }.getOrNull() ?: return
                }
                synchronized(this) { defaults[Script.KANA] = loaded }
                return
            }
        }
    }

    /**
     * Reads JSONL samples from the internal and external training folders and adds matching ones
     * as user templates. It returns how many were added.
     */
    fun importTrainingSamples(ctx: Context, script: Script): Int {
        val files = listOf(
            File(File(ctx.filesDir, "handwriting_training"), "samples.jsonl"),
            File(File(ctx.getExternalFilesDir(null) ?: ctx.filesDir, "handwriting_training"), "samples.jsonl"),
        ).filter { it.isFile }
        if (files.isEmpty() || !script.available(ctx)) return 0
        // The ids already stored as entry sources; add() on this set also rejects ids that repeat
        // within or across the files.
        val imported = synchronized(this) { entries(ctx, script).map { it.source }.toHashSet() }
        var added = 0
        files.forEach { file ->
            file.forEachLine { line ->
                runCatching {
                    val item = JSONObject(line)
                    // Only lines whose t is this script's name and whose f is "1" are used.
                    if (item.optString("t") != script.name || item.optString("f") != "1") return@runCatching
                    val id = item.optString("id")
                    val label = item.optString("l")
                    if (id.isBlank() || !script.accepts(label) || !imported.add(id)) return@runCatching
                    val splits = item.getJSONArray("split")
                    // Samples with fewer than two split entries, so a single stroke, are skipped.
                    if (splits.length() < 2) return@runCatching
                    var start = 0
                    // split holds cumulative end offsets into points. For example, split [3,7]
                    // over 7 points gives strokes of points 0–2 and 3–6.
                    val strokes = List(splits.length()) { k ->
                        val end = splits.getInt(k)
                        val points = item.getJSONArray("points")
                        List(end - start) { n ->
                            val point = points.getJSONArray(start + n)
                            point.getDouble(0).toFloat() to point.getDouble(1).toFloat()
                        }.also { start = end }
                    }
                    // Each sample is added without persisting and saved once at the end;
                    // runCatching silently drops malformed lines.
                    add(ctx, script, label, feature(ctx, script, strokes) ?: return@runCatching,
                        id, persist = false)
                    added++
                }
            }
        }
        if (added > 0) save(ctx, script)
        return added
    }

    fun feature(ctx: Context, script: Script,
                strokes: List<List<Pair<Float, Float>>>): Feature? = when (script) {
        // LATIN encoding runs under the model's lock and returns null when the model, its metadata
        // or its environment is unavailable, or when encoding fails.
        Script.LATIN -> synchronized(FormulaRecognizer.model) {
            val model = FormulaRecognizer.model
            if (!model.ensureLoaded(ctx)) return null
            val weights = model.meta ?: return null
            val env = model.env ?: return null
            val x = FormulaRecognizer.featurize(
                FormulaRecognizer.densify(strokes, weights), weights) ?: return null
            Feature(dense = runCatching {
                // The first row of the encoder output is used as the embedding.
                model.encode(env, x, weights) { output, _ -> ((output as OnnxTensor).value as Array<FloatArray>)[0] } as FloatArray?
            }.onFailure {
                Log.e("InkSeq2SeqModel", "${model.name} embed failed", it)
            }.getOrNull() ?: return null)
        }
        Script.KANA -> {
            KanaMarks.initialize(ctx, InputLanguage.JAPANESE)
            // KANA features come from the raw prediction scores as (index, score) pairs; an empty
            // prediction gives null.
            val raw = KanaMarks.predictRaw(strokes).takeIf { it.isNotEmpty() } ?: return null
            KanaMarks.fromProbabilities(raw.map { it.index to it.score })
        }
    }

    /**
     * Labels of the templates nearest the ink (the user's own and the built-in ones), best first,
     * one per label. The ink's feature is kept so that the candidate picked next can be learned.
     */
    fun recognize(ctx: Context, script: Script, strokes: List<List<Pair<Float, Float>>>,
                  @Suppress("UNUSED_PARAMETER") language: InputLanguage): List<String> {
        // Runs first so that built-ins take part in ranking; it returns at once after the first
        // success.
        prepareDefaults(ctx, script)
        val feat = feature(ctx, script, strokes) ?: return emptyList()
        lastScript = script
        lastFeature = feat
        // The combined list is copied under the lock, so sorting happens outside it.
        val all = synchronized(this) { entries(ctx, script) + defaults[script].orEmpty() }
        // Sorted by score, best first; distinct keeps each label's best position, and at most 10
        // labels are returned.
        return all.sortedByDescending { it.feat.dot(feat) }.map { it.label }.distinct().take(10)
    }

    fun learnSelection(context: Context, candidate: String) {
        val script = lastScript ?: return
        val feature = lastFeature ?: return
        // The feature is cleared before the checks, so a second selection for the same ink is
        // never learned.
        lastFeature = null
        if (manual || sensitiveEditor || clipboardSearch ||
            !script.accepts(candidate)) return
        val app = context.applicationContext
        // The add and save run on a background thread with the application context.
        Thread { add(app, script, candidate, feature, "", persist = true) }.start()
    }

    fun add(ctx: Context, script: Script, label: String, feature: Feature,
            source: String, persist: Boolean) {
        // Update and persist under the same lock; keep at most 12 templates per label.
        synchronized(this) {
            val e = entries(ctx, script)
            e.add(Entry(label, feature, source))
            val same = e.filter { it.label == label }
            // Only the oldest template with this label is dropped: the 13th "a" removes the first
            // "a" in list order.
            if (same.size > 12) e.remove(same.first())
            if (persist) save(ctx, script)
        }
    }

    @Synchronized
    fun entries(ctx: Context, script: Script): MutableList<Entry> = cache.getOrPut(script) {
        val f = File(dir(ctx), script.fileName)
        val out = ArrayList<Entry>()
        if (f.isFile) runCatching {
            val arr = JSONArray(f.readText())
            for (i in 0 until arr.length()) {
                val item = arr.getJSONObject(i)
                out.add(Entry(item.getString("l"), featureFromJson(item), item.optString("s")))
            }
        }.onFailure { Log.w(TAG, "read ${f.name} failed", it) }
        out
    }

    @Synchronized
    fun save(ctx: Context, script: Script) {
        // If the script's entries were never loaded, there is nothing to write.
        val e = cache[script] ?: return
        val arr = JSONArray()
        e.forEach {
            // Label and source are put first, then toJson adds the feature to that same,
            // just-appended object.
            arr.put(JSONObject().put("l", it.label).put("s", it.source)).also { _ ->
                toJson(it.feat, arr.getJSONObject(arr.length() - 1))
            }
        }
        val f = File(dir(ctx), script.fileName)
        val tmp = File(f.path + ".tmp")
        tmp.writeText(arr.toString())
        // Same temp-then-rename write as the defaults, with a copy when the rename fails.
        if (!tmp.renameTo(f)) tmp.copyTo(f, true).also { tmp.delete() }
    }

    fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The file is hashed in 64 KiB chunks and returned as lowercase hex.
        file.inputStream().use { input -> val buf = ByteArray(65536); while (true) { val n = input.read(buf); if (n < 0) break; digest.update(buf, 0, n) } }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /**
     * Asset names per built-in set: stroke JSON for encoding, a binary of precomputed vectors, and
     * its metadata JSON.
     */
    class BuiltinSet(val strokes: String, val vectors: String, val meta: String)

    val BUILTIN_SETS = listOf(
        BuiltinSet("kana_default_strokes.json", "kana_default_och.bin", "kana_default_och.json"),
        BuiltinSet("japanese_kanji_strokes.json", "japanese_kanji_och.bin", "japanese_kanji_och.json"),
    )
    val defaultLock = Any()

    internal fun decodePrecomputed(meta: String, sha: String, bytes: ByteArray): List<Pair<String, Feature>>? {
        val obj = JSONObject(meta)
        /**
         * The digest must match model_sha256 or one entry of compatible_model_sha256, ignoring
         * case; otherwise null.
         */
        if (!obj.optString("model_sha256").equals(sha, ignoreCase = true)) {
            val compatible = obj.optJSONArray("compatible_model_sha256") ?: return null
            if ((0 until compatible.length()).none { compatible.optString(it).equals(sha, ignoreCase = true) }) return null
        }
        val count = obj.getInt("n")
        val labels = obj.getJSONArray("labels")
        /**
         * Each label has n entries of 4 bytes. For example, 100 labels with n=32 need exactly
         * 12800 bytes, and any other size is rejected.
         */
        if (count <= 0 || bytes.size != labels.length() * count * Int.SIZE_BYTES) return null
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        return List(labels.length()) { label ->
            // Each entry: unsigned 16-bit index followed by an IEEE half-precision value.
            val pairs = List(count) {
                // The index is masked to read it unsigned, 0–65535.
                val index = buf.short.toInt() and 0xffff
                val bits = buf.short.toInt()
                val sign = bits ushr 15
                val exp = (bits ushr 10) and 0x1f
                val frac = bits and 0x3ff
                val bits32 = when (exp) {
                    // Zero keeps only its sign. A subnormal is shifted until the implicit 0x400
                    // bit appears: frac 0x200 takes one shift, e=-15, giving 2^-15.
                    0 -> if (frac == 0) sign shl 31 else {
                        var e = -14
                        var f = frac
                        while (f and 0x400 == 0) { f = f shl 1; e-- }
                        (sign shl 31) or ((e + 127) shl 23) or ((f and 0x3ff) shl 13)
                    }
                    // Half-precision infinity and NaN map to float exponent 0xff, keeping the
                    // fraction bits.
                    31 -> (sign shl 31) or 0x7f800000 or (frac shl 13)
                    else -> (sign shl 31) or ((exp + 112) shl 23) or (frac shl 13)
                }
                index to Float.fromBits(bits32)
            }.sortedWith(compareBy { it.first })
            labels.getString(label) to Feature(
                idx = IntArray(count) { pairs[it].first },
                vals = FloatArray(count) { pairs[it].second },
            )
        }
    }

    /**
     * Values are rounded to four decimals, e.g. 0.123456 becomes 0.1235. Dense data goes under
     * "v", sparse data under "i" and "v", and sparse "v" replaces dense "v" if both exist.
     */
    fun toJson(feat: Feature, target: JSONObject) {
        feat.dense?.let { values -> target.put("v", JSONArray().apply {
            values.forEach { put(Math.round(it * 10000f) / 10000.0) }
        }) }
        val indexes = feat.idx
        val values = feat.vals
        if (indexes != null && values != null) {
            target.put("i", JSONArray().apply { indexes.forEach { put(it) } })
            target.put("v", JSONArray().apply { values.forEach { put(Math.round(it * 10000f) / 10000.0) } })
        }
    }

    /**
     * An "i" array marks a sparse feature; without it "v" is read as dense. A missing "v" throws,
     * and the callers' runCatching handles that.
     */
    fun featureFromJson(item: JSONObject): Feature {
        val values = item.getJSONArray("v")
        val vals = FloatArray(values.length()) { values.getDouble(it).toFloat() }
        val indexes = item.optJSONArray("i") ?: return Feature(dense = vals)
        return Feature(idx = IntArray(indexes.length()) { indexes.getInt(it) }, vals = vals)
    }
}
