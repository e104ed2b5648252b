/*
 * Builds a PreparationStall report once preparation has gone idle. It logs the stall, reads the
 * end of the current log file, and asks PreparationProgress for advice based on the current step,
 * the device vendor and whether storage is low.
 */
package com.melrorio.xime.ui.settings

import android.util.Log

import androidx.compose.runtime.MutableState

import com.melrorio.xime.platform.AndroidPlatform
import com.melrorio.xime.rime.PreparationProgress
import com.melrorio.xime.util.FileLogger

import java.io.RandomAccessFile

internal fun buildPreparationStall(
    idleSeconds: Long,
    currentLogLocation: String,
    lowStorage: Boolean,
    progressState: MutableState<PreparationProgress.State>
): PreparationStall {
    PreparationProgress.logStall(idleSeconds)
    Log.w("SetupWizard", "Preparation stalled ${idleSeconds}s at $currentLogLocation")
    // A missing log file or any read error gives an empty tail instead of failing the report.
    val logTail = runCatching {
        FileLogger.flushNow()
        val logFile =
            FileLogger.getCurrentLogFile() ?: return@runCatching emptyList<String>()
        RandomAccessFile(logFile, "r").use { raf ->
            // 只读取日志末尾 64 KiB
            val tailStart = (raf.length() - 64 * 1024).coerceAtLeast(0)
            // At most 64 KiB, so toInt cannot overflow; for example, a 100 KiB file gives
            // tailStart 36 KiB and a 64 KiB buffer.
            val tailBytes = ByteArray((raf.length() - tailStart).toInt())
            raf.seek(tailStart)
            raf.readFully(tailBytes)
            preparationLogTail(String(tailBytes, Charsets.UTF_8))
        }
    }.getOrDefault(emptyList())
    // With no current step there is no advice, only an empty list.
    val vendorAdvice = progressState.value.step
        ?.let { PreparationProgress.stallAdvice(it, AndroidPlatform.vendor, lowStorage) }.orEmpty()
    return PreparationStall(idleSeconds, currentLogLocation, logTail, vendorAdvice)
}
