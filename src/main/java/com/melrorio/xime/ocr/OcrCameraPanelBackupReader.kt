/*
 * Runs one of two blocking reads of a content Uri as a coroutine body, chosen by classId: decoding
 * it into a software-allocated Bitmap, or loading it fully into memory as a size-checked backup.
 * invoke builds a fresh instance through create and runs invokeSuspend on it once, returning that
 * value directly. Neither branch suspends, so the result comes back on the first call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.ocr

import android.content.Context
import android.graphics.ImageDecoder
import android.net.Uri
import com.melrorio.xime.settings.BackupManager
import java.io.ByteArrayOutputStream
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// classId picks which of the merged coroutine bodies runs.
internal class OcrCameraPanelBackupReader(
    val appContext: Context,
    val uri: Uri,
    completion: Continuation<Any?>?,
    val classId: Int
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Copies the context, Uri and classId into a new instance bound to the given completion; the
     * scope argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return OcrCameraPanelBackupReader(appContext, uri, completion as Continuation<Any?>, classId)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        return (create(scope, continuation) as OcrCameraPanelBackupReader).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val obj: Any?
        when (classId) {
            0 -> {
            result.getOrThrow()
            // Branch 0 has no catch, so whatever createSource or decodeBitmap throws reaches the
            // caller.
            val imageDecoderCreateSource = ImageDecoder.createSource(appContext.contentResolver, uri)
            // The header listener forces ALLOCATOR_SOFTWARE, so the pixels live in ordinary memory
            // rather than a hardware buffer and stay readable by code that reads pixels directly.
            obj = ImageDecoder.decodeBitmap(
                imageDecoderCreateSource,
                ImageDecoder.OnHeaderDecodedListener { decoder, _, _ ->
                    decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                }
            )
            return obj
        }
            else -> {
            result.getOrThrow()
            val manager = BackupManager
            // Branch 1 wraps the whole read in runCatching, so a null stream, an oversize file, an
            // I/O error or a non-backup file all come back as a failed Result rather than being
            // thrown.
            return runCatching {
                val stream = appContext.contentResolver.openInputStream(uri)
                    ?: throw IllegalStateException("无法读取所选文件")
                val bytes = stream.use { input ->
                    val output = ByteArrayOutputStream()
                    // Reads in 64 KiB chunks and adds each chunk to a running total before
                    // appending it. For example, a 300 MiB file passes 4096 full chunks, and the
                    // 4097th pushes the total past 268435456, so the require fails.
                    val buffer = ByteArray(65536)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) {
                            break
                        }
                        total += read.toLong()
                        // Reject backups larger than 256 MiB.
                        require(total <= 268435456L) { "备份文件过大" }
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
                // The format check runs only after the whole file is in memory; a file that passes
                // becomes the success value as raw bytes.
                require(BackupManager.isCyimeBackup(bytes)) { "所选文件不是 CyIME 备份" }
                bytes
            }
        }
        }
    }
}
