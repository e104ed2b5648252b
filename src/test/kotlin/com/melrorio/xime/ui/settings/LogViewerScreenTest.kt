/*
 * Seeds two log files in the app's logs folder, opens the log viewer, and takes one file through
 * opening, reading and deleting. It checks the line shown, that the file is gone from disk, and
 * that the list then shows only the other file.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.description
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogViewerScreenTest {
    @Test
    fun opensALogFileShowsItsLinesAndDeletesIt() {
        val activity = pageHost()
        val logs = File(activity.filesDir, "logs").apply { mkdirs() }
        val old = File(logs, "2026-12-14.log").apply { writeText("2026-12-14 09:00:00.000 I/Rime: deployed\n") }
        File(logs, "2026-12-15.log").writeText("2026-12-15 10:00:00.000 E/Ime: no session\n")
        activity.setContent { GuideText.LogViewerScreen(onBack = {}) }

        click(node { it.tag == "log-file:2026-12-14.log" })
        waitFor { "2026-12-14 09:00:00.000 I/Rime: deployed" in texts() }
        // The delete button is found by its content description, not by a tag.
        click(node { it.description == "删除" })
        // Waits until the file is removed and the list has redrawn with the remaining file, before
        // the final check runs.
        waitFor { !old.exists() && "2026-12-15.log" in texts() }
        assertTrue("2026-12-14.log" !in texts())
    }
}
