/*
 * Stores handwriting training data in a subdirectory of app-private storage named by `name`, with
 * a SharedPreferences file of the same name for per-bank positions. append turns each sample into
 * one JSON object on its own line in samples.jsonl. importSamples merges outside JSONL lines into
 * that file, skipping any id it already holds. writeMisses rewrites misses.jsonl as a whole
 * through a temp file. saveToDownloads copies an exported file to the public Download folder,
 * using MediaStore or a direct file copy depending on a platform flag.
 */
package com.melrorio.xime.handwriting.training

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.util.FileLogger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * 手写训练数据落盘 —— 一条样本一行 JSONL，追加写入 samples.jsonl。
 */
internal class TrainingSampleStore(private val context: Application, val name: String) {

    /**
     * mkdirs runs once, at construction, and its result is ignored; it also returns false when the
     * directory already exists.
     */
    private val dir = File(context.filesDir, name).apply { mkdirs() }

    val samplesFile = File(dir, "samples.jsonl")
    val formulaFile = File(dir, "formula_bank.jsonl")
    val missFile = File(dir, "misses.jsonl")
    /**
     * Two stores built with the same name share both this directory and this preferences file.
     */
    val prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * 落盘一条样本；[writer] 为 null 时不写该字段。
     */
    fun append(sample: TrainingSample, device: String, writer: String?) {
        // The same timestamp feeds both created_at and created_at_ms, so the two fields always
        // agree.
        val createdAt = sample.createdAtMs
        val prompt = sample.prompt
        // importSamples only accepts lines whose "format" equals this exact string, so changing it
        // stops earlier lines from importing.
        val obj = JSONObject()
            .put("format", "cyime-handwriting-training")
            .put("version", 1)
            .put("id", sample.id)
            .put("prompt_id", prompt.id)
            .put("type", prompt.type.key)
            .put("label", prompt.label)
            .put("latex", prompt.latex ?: JSONObject.NULL)
            .put("source", prompt.source)
            .apply {
                // These keys are written only when set: a false flag or a null kind or hint leaves
                // the key out. Latex, by contrast, writes an explicit JSON null.
                if (prompt.repaired) put("repaired", true)
                prompt.kind?.let { put("kind", it) }
                if (prompt.long) put("long", true)
                prompt.hint?.let { put("hint", it) }
            }
            .put(
                "canvas",
                JSONObject()
                    .put("w", sample.canvasWidthPx)
                    .put("h", sample.canvasHeightPx)
                    .put("density", sample.density.toDouble()),
            )
            .put(
                "strokes",
                JSONArray().apply {
                    sample.strokes.forEach { stroke ->
                        put(
                            JSONObject()
                                .put("tool", stroke.tool)
                                .put(
                                    "points",
                                    JSONArray().apply {
                                        // Each point becomes a three-element array [x, y, t], and
                                        // t is kept unrounded. For example, x = 12.3456 gives
                                        // round(1234.56) = 1235, which is written as 12.35.
                                        stroke.points.forEach { p ->
                                            // 坐标四舍五入到 0.01 像素。
                                            put(
                                                JSONArray()
                                                    .put(Math.round(p.x * 100.0) / 100.0)
                                                    .put(Math.round(p.y * 100.0) / 100.0)
                                                    .put(p.t),
                                            )
                                        }
                                    },
                                ),
                        )
                    }
                },
            )
        // Both keys are written only when recognition ran. "matched" compares only the top
        // candidate with the label; an empty list compares null against the label.
        sample.recognized?.let { candidates ->
            obj.put("recognized", JSONArray(candidates))
            obj.put("matched", candidates.firstOrNull() == prompt.label)
        }
        // The "Z" pattern writes the default time zone's offset, such as +0800. A new formatter is
        // built on each call, so no formatter state is shared.
        obj.put("created_at", SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(Date(createdAt)))
            .put("created_at_ms", createdAt)
            .put("app_version", "1.15.108")
            .put("device", device)
            .apply { writer?.let { put("writer", it) } }
        // JSONObject.toString escapes newlines inside strings, so each sample stays exactly one
        // line.
        samplesFile.appendText(obj.toString() + "\n")
    }

    /**
     * 把导入的样本行并入本地样本文件：按 id 去重（已存在的整条跳过），
     * 返回按题型计数的新增数。
     */
    fun importSamples(lines: Sequence<String>): LinkedHashMap<String, Int> {
        // This first pass collects the ids already in the file. Blank, unparsable or id-less lines
        // are skipped without error.
        val seen = HashSet<String>()
        if (samplesFile.exists()) {
            samplesFile.forEachLine { line ->
                if (line.isNotBlank()) {
                    runCatching { JSONObject(line) }.getOrNull()?.optString("id")?.takeIf(String::isNotEmpty)?.let(seen::add)
                }
            }
        }
        val counts = LinkedHashMap<String, Int>()
        val builder = StringBuilder()
        lines.forEach { line ->
            if (line.isBlank()) return@forEach
            val obj = runCatching { JSONObject(line) }.getOrNull() ?: return@forEach
            val id = obj.optString("id")
            // The format and id checks run first, so a rejected line never takes up an id.
            // seen.add then also drops a second line with the same id within this same batch.
            if (obj.optString("format") != "cyime-handwriting-training" || id.isEmpty() || !seen.add(id)) return@forEach
            // The trimmed original text is written as is, not re-serialized, so any extra fields
            // survive.
            builder.append(line.trim()).append('\n')
            val type = obj.optString("type")
            // Counts keep the order in which types first appear, and a line with no type counts
            // under "". For example, new lines of types a, b, a give {a=2, b=1}.
            counts[type] = (counts[type] ?: 0) + 1
        }
        // The whole batch is written in one append, and nothing is written when no line is new.
        // The counts are returned even when empty.
        if (builder.isNotEmpty()) samplesFile.appendText(builder.toString())
        return counts
    }

    /**
     * 把已导出的文件存到公共下载目录(Download/)。
     * [AndroidPlatform.mediaStoreDownloads] 时走 MediaStore，否则直写目录。返回存放位置的文案，失败返 null。
     */
    fun saveToDownloads(file: File): String? {
        // On success both branches return the same "Download/<name>" text. Every failure is logged
        // and returns null.
        return if (AndroidPlatform.mediaStoreDownloads) {
            val values = ContentValues().apply {
                put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                put(MediaStore.Downloads.MIME_TYPE, "application/octet-stream")
                put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            val uri = context.contentResolver.insert(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
            if (uri == null) {
                logFailure("MediaStore insert failed")
                null
            } else {
                try {
                    // Both streams are closed by use. A null stream takes the run branch, which
                    // returns null from saveToDownloads.
                    context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
                        ?: run {
                            logFailure("openOutputStream failed")
                            return null
                        }
                } catch (e: IOException) {
                    logFailure("copy to Downloads failed: ${e.message}")
                    return null
                }
                "Download/${file.name}"
            }
        } else {
            try {
                // overwrite = true replaces any file of the same name already in Download.
                file.copyTo(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file.name), overwrite = true)
            } catch (e: IOException) {
                logFailure("copy to Downloads failed: ${e.message}")
                return null
            }
            "Download/${file.name}"
        }
    }

    /** 保存题库的当前题目序号。 */
    fun setPosition(bank: TrainingBank, index: Int) {
        // The key is "pos_" plus the bank name. apply() saves asynchronously, so the call returns
        // before the write is on disk.
        prefs.edit().putInt("pos_${bank.name}", index).apply()
    }

    /** 重写未掌握清单：先写同目录临时文件，再替换正式文件。 */
    fun writeMisses(misses: ArrayList<TrainingMiss>) {
        // The temp file sits in the same directory, so renaming it keeps it on the same
        // filesystem. An empty list produces an empty misses file.
        val tmp = File(dir, "${missFile.name}.tmp")
        tmp.bufferedWriter().use { out ->
            misses.forEach { miss ->
                out.write(
                    JSONObject()
                        .put("id", miss.prompt.id)
                        .put("type", miss.prompt.type.key)
                        .put("label", miss.prompt.label)
                        .put("latex", miss.prompt.latex ?: "")
                        .put("source", miss.prompt.source)
                        .put("misses", miss.misses)
                        .put("streak", miss.streak)
                        .put("last_wrong", miss.lastWrong)
                        .toString(),
                )
                out.write("\n")
            }
        }
        // When rename fails, the content is copied over and the temp file deleted. If that copy
        // throws, the exception propagates and the temp file is left behind.
        if (!tmp.renameTo(missFile)) {
            tmp.copyTo(missFile, overwrite = true)
            tmp.delete()
        }
    }

    /**
     * All failures are logged as warnings under the "TrainingSampleStore" tag.
     */
    private fun logFailure(message: String) = FileLogger.w("TrainingSampleStore", message)
}
