/*
 * Exercises the Rime file browser over the app's rime folder. The first test opens a file, edits
 * it through the text field's SetText action, saves it back, and deletes a folder after
 * confirming. The second test shows that saving a file whose read failed leaves its size on disk
 * unchanged.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RimeFileBrowserTest {
    @Test
    fun opensEditsAndSavesARimeFileAndDeletesAFolder() {
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val rime = File(activity.filesDir, "rime")
        File(rime, "build").mkdirs()
        // A file inside build makes the folder non-empty, so the delete must remove its contents
        // as well.
        File(rime, "build/luna_pinyin.prism.bin").writeText("x")
        val custom = File(rime, "default.custom.yaml").apply { writeText("patch:\n") }
        activity.setContent { RimeFileBrowserContent(onBack = {}) }

        click(node { it.tag == "rime-file:default.custom.yaml" })
        val field = node { it.tag == "rime-file-text" }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("patch:\n  menu/page_size: 7\n"))
        // Lets the edited text reach the page's state before the save button reads it.
        idle()
        click(node { it.tag == "rime-file-save" })
        // The file must hold exactly the text set in the field.
        assertEquals("patch:\n  menu/page_size: 7\n", custom.readText())

        click(node { it.tag == "rime-file-delete:build" })
        click(node { it.tag == "rime-file-delete-confirm" })
        // Polled, so the folder's removal may finish after the confirm click returns.
        waitFor { !File(rime, "build").exists() }
    }

    @Test
    fun savingAFileTooLargeToReadLeavesItAsItWas() {
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // 3 GB (sparse): more than the editor can hold, so reading it fails.
        val big = File(activity.filesDir, "rime/big.txt").apply { parentFile!!.mkdirs() }
        // 3L shl 30 is 3 × 2^30 = 3,221,225,472 bytes. setLength extends the file without writing
        // any data.
        RandomAccessFile(big, "rw").use { it.setLength(3L shl 30) }
        activity.setContent { RimeFileBrowserContent(onBack = {}) }

        click(node { it.tag == "rime-file:big.txt" })
        click(node { it.tag == "rime-file-save" })
        // The length is still 3 × 2^30, so the save did not write over the file with an empty or
        // partial text.
        assertEquals(3L shl 30, big.length())
    }
}
