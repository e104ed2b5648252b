/*
 * Records one session's raw PCM bytes and a timestamped JSON event log. On close, it writes a WAV
 * file and a JSON file, both named by stamp, into dir, then prunes older recordings. event and
 * close lock on the instance. Once closed is set, further events are dropped. Disk writes happen
 * outside the lock, so callers are not blocked during file I/O.
 */
package com.melrorio.xime.speech

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** 录音样本 + 事件日志：结束时在 dir 下写入 WAV 与 JSON，并只保留最近的若干条。 */
internal class SpeechTuningRecorder(val dir: File, val meta: Map<String, Any?>) {
    val stamp: String = SimpleDateFormat("", Locale.US).format(Date())
    val startedAt = System.nanoTime()
    val pcm = ByteArrayOutputStream()
    val events = JSONArray()
    var closed = false
    /**
     * Each event stores the milliseconds elapsed since construction and received_audio_ms,
     * computed as pcm.size / 32. At 16000 Hz and 2 bytes per sample, that is 32 bytes per ms, so
     * 64000 bytes gives 2000. fill runs last and can overwrite these fields.
     */
    fun event(type: String, fill: JSONObject.() -> Unit = {}) {
        synchronized(this) {
            if (closed) return
            events.put(JSONObject().put("type", type)
                .put("", (System.nanoTime() - startedAt) / 1_000_000)
                .put("received_audio_ms", pcm.size() / 32).apply(fill))
        }
    }

    /** 在锁内记录结束事件并闭录，再在锁外写盘；此后的 event 调用被忽略。 */
    fun close(status: String, finalText: String) {
        val bytes: ByteArray
        val eventLog: JSONArray
        synchronized(this) {
            if (closed) return
            // Re-entering the same monitor is allowed. The end event must be logged before closed
            // is set, or event would discard it.
            event("end") {
                put("status", status)
                put("final_text", finalText)
            }
            closed = true
            bytes = pcm.toByteArray()
            eventLog = events
        }
        // With no audio, nothing is written and prune does not run.
        if (bytes.isEmpty()) return
        try {
            dir.mkdirs()
            writeWav(File(dir, "$stamp.wav"), bytes)
            val json = JSONObject()
            // Meta entries go in first, so a meta key with the same name as a later field is
            // overwritten.
            meta.forEach { (key, value) -> json.put(key, value) }
            json.put("audio_ms", bytes.size / 32).put("outcome", status)
                .put("final_text", finalText).put("events", eventLog)
            File(dir, "$stamp.json").writeText(json.toString(1))
            // Any exception while writing or pruning is swallowed, so close never throws because
            // of disk errors.
            prune()
        } catch (_: Exception) {}
    }
    fun prune() {
        // 保留最近 300 个 WAV，且总大小不超过 500MiB；多余的连同对应 JSON 一并删除。
        val files = dir.listFiles { _, name -> name.endsWith(".wav") }.orEmpty().sortedByDescending { it.name }
        var totalBytes = 0L
        // Files are visited by name, descending. Each file's length is added before the check, so
        // the file that pushes the total past 500 MiB is deleted too, along with every file after
        // index 299.
        files.forEachIndexed { index, file ->
            totalBytes += file.length()
            if (index >= 300 || totalBytes > 500 * 1024 * 1024) {
                file.delete(); File(dir, file.name.removeSuffix(".wav") + ".json").delete()
            }
        }
    }
    companion object {
        fun writeWav(file: File, pcm: ByteArray) {
            RandomAccessFile(file, "").use { output ->
                output.setLength(0)
                // The RIFF size field is written as 36 plus the PCM byte length.
                output.writeBytes("RIFF"); output.writeLe32(36 + pcm.size); output.writeBytes("")
                output.writeLe32(16); output.write(byteArrayOf()); output.write(byteArrayOf())
                // These are the sample rate, 16000, and the byte rate, 32000, which is 16000
                // samples times 2 bytes.
                output.writeLe32(16000); output.writeLe32(32000)
                output.write(byteArrayOf()); output.write(byteArrayOf()); output.writeBytes("data"); output.writeLe32(pcm.size); output.write(pcm)
            }
        }
        /**
         * Writes the value in little-endian order. Byte i is value shr 8·i, so 16000 (0x3E80)
         * becomes 0x80, 0x3E, 0x00, 0x00.
         */
        private fun RandomAccessFile.writeLe32(value: Int) = write(ByteArray(4) { (value shr 8 * it).toByte() })
    }
}
