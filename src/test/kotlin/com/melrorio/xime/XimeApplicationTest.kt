/*
 * Checks what the application's start leaves behind, without doing any setup of its own. It
 * expects a log file under the app's files directory that opens with the logger's header, and
 * first-run preferences already written by the time the runner hands over the application.
 */
package com.melrorio.xime

import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.util.FileLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start: the log file carries the device header, and a first run gets the device-tier defaults. */
@RunWith(RobolectricTestRunner::class)
class XimeApplicationTest {
    @Test
    fun startWritesTheLogHeaderAndTheFirstRunDeviceDefaults() {
        val app = ApplicationProvider.getApplicationContext<XimeApplication>()

        // Logging one line and flushing it makes sure the current log file exists on disk and
        // holds text before it is looked up and read.
        FileLogger.i("XimeApplicationTest", "started")
        FileLogger.flushNow()
        val log = FileLogger.getCurrentLogFile()!!
        // The log lies two directory levels below filesDir, so its grandparent must be filesDir
        // itself. Canonical paths keep symlinks or relative segments from failing the match.
        assertEquals(app.filesDir.canonicalPath, log.parentFile!!.parentFile!!.canonicalPath)
        assertTrue(log.readText().startsWith(FileLogger.fileHeader))
        assertTrue("\nPlatform: " in FileLogger.fileHeader)

        val prefs = SettingsPreferences.getPrefsPublic(app)
        // The default of 0 would mean the start wrote no device defaults, so 1 shows they were
        // applied.
        assertEquals(1, prefs.getInt("device_model_defaults_version", 0))
        assertNotEquals("PRESERVED", prefs.getString("device_model_defaults_tier", null))
        assertTrue(prefs.getBoolean("performance_profile_auto", false))
        assertTrue(prefs.getStringSet("enabled_input_languages", null)!!.contains("en"))
    }
}
