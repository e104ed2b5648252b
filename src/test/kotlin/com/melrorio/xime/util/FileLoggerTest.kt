package com.melrorio.xime.util

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Logs and diagnostics: the log file the log viewer and the setup wizard read. */
@RunWith(RobolectricTestRunner::class)
class FileLoggerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val dir get() = File(context.filesDir, "logs")

    @Test
    fun linesReachTodaysFileUnderTheHeaderAndRollOverPastTheLimit() {
        FileLogger.fileHeader = "Device: test"
        // The app's start-up lines may already stand in today's file under its own header.
        FileLogger.clearAllLogs()
        FileLogger.init(context)
        FileLogger.e("Tag", "boom", IllegalStateException("why"))
        FileLogger.flushNow()

        val file = FileLogger.getCurrentLogFile()!!
        val text = file.readText()
        assertTrue(text.startsWith("Device: test\n"))
        assertTrue(text.contains("E/Tag: boom"))
        assertTrue(text.contains("IllegalStateException: why"))
        // The app's own start-up work may log after the flush.
        assertTrue(FileLogger.getLogContent().startsWith(text))

        // A day's file past the size limit moves aside to "<name>.1" and a new one starts with the header.
        val line = "x".repeat(1024)
        repeat(3) {
            repeat((FileLogger.MAX_FILE_BYTES / 2048).toInt()) { FileLogger.i("Fill", line) }
            FileLogger.flushNow()
        }
        val rolled = File(dir, file.name + ".1")
        assertTrue(rolled.exists())
        assertTrue(file.readText().startsWith("Device: test\n"))
        assertTrue(file.length() < FileLogger.MAX_FILE_BYTES)
    }

    @Test
    fun initDropsFilesOlderThanTheKeptDaysAndClearAllEmptiesTheFolder() {
        dir.mkdirs()
        val old = File(dir, "2000-01-01.log").apply { writeText("old") }
        old.setLastModified(System.currentTimeMillis() - (FileLogger.KEEP_DAYS + 1) * 24L * 60 * 60 * 1000)
        val recent = File(dir, "recent.log").apply { writeText("recent") }
        FileLogger.init(context)
        assertFalse(old.exists())
        assertTrue(recent.exists())

        FileLogger.clearAllLogs()
        assertEquals(0, dir.listFiles()!!.size)
        assertNull(FileLogger.getCurrentLogFile())
    }
}
