package com.melrorio.xime.util

import android.content.Context
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * App log written to files under filesDir/logs, one file a day (yyyy-MM-dd.log), each starting
 * with [fileHeader]. Lines are buffered and written by a background thread every few seconds;
 * [flushNow] writes them at once. A day's file that grows past [MAX_FILE_BYTES] is moved to
 * "<name>.1" (replacing an older one); files older than [KEEP_DAYS] days are deleted on [init].
 */
object FileLogger {
    const val MAX_FILE_BYTES = 2L * 1024 * 1024
    const val KEEP_DAYS = 7
    private const val FLUSH_DELAY_MS = 3_000L

    @Volatile
    var fileHeader: String = ""

    @Volatile
    private var logDir: File? = null
    private val pending = StringBuilder()
    private val lock = Any()
    private val writer = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "FileLogger").apply { isDaemon = true }
    }
    @Volatile
    private var flushScheduled = false

    fun init(context: Context) {
        val dir = File(context.filesDir, "logs")
        dir.mkdirs()
        logDir = dir
        deleteOldFiles(dir, System.currentTimeMillis())
        i("FileLogger", "Logger started")
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
        append("I", tag, message, null)
    }

    @JvmOverloads
    fun w(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
        append("W", tag, message, throwable)
    }

    @JvmOverloads
    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
        append("E", tag, message, throwable)
    }

    /** Writes every buffered line to today's file before returning. */
    fun flushNow() {
        val dir = logDir ?: return
        val text = synchronized(lock) {
            val t = pending.toString()
            pending.setLength(0)
            t
        }
        if (text.isEmpty()) return
        synchronized(this) {
            runCatching {
                val file = fileFor(dir, System.currentTimeMillis())
                if (file.exists() && file.length() + text.length > MAX_FILE_BYTES) {
                    val rolled = File(dir, file.name + ".1")
                    rolled.delete()
                    file.renameTo(rolled)
                }
                if (!file.exists() || file.length() == 0L) file.writeText(headerBlock())
                file.appendText(text)
            }.onFailure { Log.w("FileLogger", "Unable to write log file", it) }
        }
    }

    /** Today's log file, or null before [init] or when nothing was written today. */
    fun getCurrentLogFile(): File? {
        val dir = logDir ?: return null
        return fileFor(dir, System.currentTimeMillis()).takeIf { it.exists() }
    }

    /** Today's log text (buffered lines included), or "" when there is none. */
    fun getLogContent(): String {
        flushNow()
        return runCatching { getCurrentLogFile()?.readText() }.getOrNull().orEmpty()
    }

    fun clearAllLogs() {
        synchronized(lock) { pending.setLength(0) }
        synchronized(this) { logDir?.listFiles()?.forEach { it.delete() } }
    }

    private fun append(level: String, tag: String, message: String, throwable: Throwable?) {
        val line = StringBuilder()
            .append(timeFormat().format(Date())).append(' ')
            .append(level).append('/').append(tag).append(": ").append(message).append('\n')
        if (throwable != null) {
            val trace = StringWriter()
            throwable.printStackTrace(PrintWriter(trace))
            line.append(trace).append('\n')
        }
        synchronized(lock) { pending.append(line) }
        if (logDir != null && !flushScheduled) {
            flushScheduled = true
            writer.schedule({
                flushScheduled = false
                flushNow()
            }, FLUSH_DELAY_MS, TimeUnit.MILLISECONDS)
        }
    }

    private fun headerBlock(): String =
        if (fileHeader.isEmpty()) "" else fileHeader + "\n" + "-".repeat(40) + "\n"

    private fun fileFor(dir: File, now: Long): File =
        File(dir, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(now)) + ".log")

    private fun deleteOldFiles(dir: File, now: Long) {
        val cutoff = now - KEEP_DAYS * 24L * 60 * 60 * 1000
        dir.listFiles()?.forEach { if (it.lastModified() < cutoff) it.delete() }
    }

    private fun timeFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
}
