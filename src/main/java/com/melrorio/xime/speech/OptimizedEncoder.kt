package com.melrorio.xime.speech

import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

/** Locates an already-prepared ORT-optimized encoder for a given model dir. */
object OptimizedEncoder {
    @JvmField
    val running = AtomicBoolean(false)

    fun cacheDir(context: Context, version: String) = File(File(context.noBackupFilesDir, "asr-optimized"), version)

    /** The optimized encoder for [dir], if prepared and its stamp still matches [file] in [dir]. */
    fun path(context: Context, file: String, dir: File): File? {
        val target = cacheDir(context, dir.name)
        val out = File(target, "encoder.basic.onnx")
        val marker = File(target, "encoder.basic.stamp")
        // Any unreadable marker, empty output or stamp mismatch gives null.
        if (out.isFile && out.length() != 0L && marker.isFile &&
            (runCatching { marker.readText(Charsets.UTF_8) }.getOrNull() == stamp(File(dir, file)))
        ) return out
        return null
    }

    /**
     * Example: "encoder.onnx:1024:5000". A change in size or modification time invalidates the
     * cache.
     */
    fun stamp(file: File) = "${file.name}:${file.length()}:${file.lastModified()}"

    /**
     * Writes an ORT basic-optimized copy of [encoder] (from model dir [dir]) into [cacheDir], with
     * [stamp] as its marker; [attempt] records the try first, so a failing encoder is not retried.
     */
    fun optimize(cacheDir: File, attempt: File, stamp: String, dir: File, encoder: File) {
        cacheDir.mkdirs()
        attempt.writeText(stamp, Charsets.UTF_8)
        val tmp = File(cacheDir, "encoder.basic.onnx.tmp")
        OrtSession.SessionOptions().use { options ->
            options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.BASIC_OPT)
            options.setOptimizedModelFilePath(tmp.path)
            OrtEnvironment.getEnvironment().createSession(File(dir, encoder.name).path, options).close()
        }
        if (tmp.length() > 0L && tmp.renameTo(File(cacheDir, "encoder.basic.onnx"))) {
            File(cacheDir, "encoder.basic.stamp").writeText(stamp, Charsets.UTF_8)
        }
    }
}
