/*
 * Holds four coroutine bodies, chosen by classId, that share a Context and one loosely typed
 * state, permission. They read the camera permission into it, pass it to
 * QwertySwipeSymbols.versions, export an archive in the mode it holds, or store whether typing
 * stats are enabled. The export branch builds the archive, stages it in the cache directory and
 * tries to save it to downloads. If that fails, it moves the file to a private exports folder and
 * reports it through an ExportSaveException. invoke returns the body's value, so branches 1 and 2
 * hand their results back to the caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.melrorio.xime.ocr

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.tracing.TraceApi29Impl
import com.melrorio.xime.settings.ExportMode
import com.melrorio.xime.settings.ExportResult
import com.melrorio.xime.settings.ExportSaveException
import com.melrorio.xime.settings.QwertySwipeSymbols
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.ui.settings.dateFormat
import com.melrorio.xime.ui.settings.typingStatsSwitched
import java.io.File
import java.text.SimpleDateFormat
import kotlin.Pair
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

// classId picks which of the merged coroutine bodies runs.
final class OcrCameraPanelSetup(
    val context: Context,
    val permission: MutableState<Any?>,
    completion: Continuation<Any?>?,
    val classId: Int
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return OcrCameraPanelSetup(context, permission, completion as Continuation<Any?>, classId)
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        val unit = Unit
        return (create(scope, continuation) as OcrCameraPanelSetup).invokeSuspend(Result.success(unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val unit = Unit
        val state = permission
        val context = context
        when (classId) {
            0 -> {
            result.getOrThrow()
            // A check result of 0 means granted, so the state becomes true only when the camera
            // permission is held.
            val z = TraceApi29Impl.checkSelfPermission(context, "android.permission.CAMERA") == 0
            val list = OCR_TABLE_CHOICES
            state.value = z
            return unit
        }
            1 -> {
            result.getOrThrow()
            val rows = QwertySwipeSymbols.rows
            // Branch 1 returns the call's value instead of Unit and needs the state to hold a
            // Boolean.
            return QwertySwipeSymbols.versions(context, state.value as Boolean)
        }
            2 -> {
            result.getOrThrow()
            val dateFormat: SimpleDateFormat = dateFormat
            val value = state.value as ExportMode?
            val outcome: Result<Any?> = try {
                // buildArchive yields a Result whose success is a pair of a file name and bytes. A
                // failure is passed straight through as the outcome.
                val archive = TraceApi29Impl.buildArchive(context, value)
                val e = archive.exceptionOrNull()
                if (e == null) {
                    val pair = archive.getOrThrow() as Pair<*, *>
                    val first = pair.first as String
                    val second = pair.second as ByteArray
                    // The bytes go to the cache directory under the archive's own name first, so
                    // saveToDownloads has a file to work from.
                    val file = File(context.cacheDir, first)
                    file.writeBytes(second)
                    val saveToDownloads = TraceApi29Impl.saveToDownloads(context, first, file)
                    val file1 = File(context.filesDir, "exports")
                    val e1: ExportSaveException?
                    if (saveToDownloads) {
                        // On a successful save, the cached copy is removed and no error is
                        // recorded.
                        file.delete()
                        e1 = null
                    } else {
                        // On a failed save, the file is copied to filesDir/exports, replacing any
                        // export with the same name, and the cached copy is deleted. The caller
                        // then gets a failure carrying the kept file.
                        file1.mkdirs()
                        val file2 = File(file1, file.name)
                        file.copyTo(file2, overwrite = true)
                        file.delete()
                        e1 = ExportSaveException(file2)
                    }
                    if (e1 != null) {
                        Result.failure<Any?>(e1)
                    } else {
                        // Success carries the resolved downloads Uri together with the file name.
                        Result.success(ExportResult(TraceApi29Impl.resolveDownloadsUri(context, first), first))
                    }
                } else {
                    Result.failure<Any?>(e)
                }
            } catch (e: Exception) {
                // Any exception along the way, including a failed cast, write or copy, is logged
                // and returned as a failure rather than thrown.
                Log.e("RimeExportManager", "exportArchive failed", e)
                Result.failure<Any?>(e)
            }
            return outcome
        }
            else -> {
            result.getOrThrow()
            val lock = TypingStats.lock
            // The last branch stores whether typing stats are enabled for this context into the
            // state and returns Unit.
            val enabled = TypingStats.isEnabled(context)
            val typingStatsSwitched = typingStatsSwitched
            state.value = enabled
            return unit
        }
        }
    }
}
