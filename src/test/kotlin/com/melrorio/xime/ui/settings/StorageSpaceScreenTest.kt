/*
 * Checks the storage page's log cleaning. It writes a log named for a long-past day and one named
 * for today into files/logs, then taps 清理 inside the logs row and a second 清理 outside that row. It
 * then waits for the old file to go and checks that today's file stays.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsNode
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageSpaceScreenTest {
    @Test
    fun clearingLogsDeletesOlderLogsAndKeepsToday() {
        val activity = pageHost()
        val logs = File(activity.filesDir, "logs").apply { mkdirs() }
        val old = File(logs, "2020-01-01.log").apply { writeText("old\n") }
        // Formatted with the US locale so the name uses ASCII digits whatever the default locale
        // is.
        val today = File(logs, SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) + ".log").apply { writeText("today\n") }
        activity.setContent { PluginEntries.StorageSpaceScreen(onBack = {}) }

        val row = node { it.tag == "storage:logs" }
        click(descendants(row).first { it.text == "清理" })
        // The second 清理 is any node with that text that is not inside the row, so the button
        // already tapped cannot match.
        click(node { it.text == "清理" && descendants(row).none { d -> d.id == it.id } })
        waitFor { !old.exists() }
        assertTrue(today.exists())
    }

    /**
     * Depth-first list of every node under node, leaving node itself out.
     */
    private fun descendants(node: SemanticsNode): List<SemanticsNode> = node.children.flatMap { listOf(it) + descendants(it) }
}
