package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.melrorio.xime.clipboard.ClipboardHistoryLimits
import com.melrorio.xime.clipboard.ClipboardManager
import com.melrorio.xime.clipboard.resetClipboardSingletons
import com.melrorio.xime.rime.text
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The clipboard panel page: the history limits chosen there are the ones the clipboard trims to. */
@RunWith(RobolectricTestRunner::class)
class ClipboardPanelSettingsTest {
    @After
    fun end() = resetClipboardSingletons()

    @Test
    fun historyLimitsChosenOnThePanelPageReachTheClipboard() {
        resetClipboardSingletons()
        val page = pageHost()
        page.setContent { ClipboardPanelSettingsContent(onBack = {}) }
        val manager = ClipboardManager.getInstance(page)
        click(node { it.text == "7 天" })
        waitFor { manager.historyLimits() == ClipboardHistoryLimits(300, 7) && chosen("7 天") }
        // The count keeps the days just chosen.
        click(node { it.text == "1000 条" })
        waitFor { manager.historyLimits() == ClipboardHistoryLimits(1000, 7) }
    }

    /** Whether the chip labelled [label] shows as chosen. */
    private fun chosen(label: String) =
        generateSequence(node { it.text == label }) { it.parent }.any { it.config.getOrNull(SemanticsProperties.Selected) == true }
}
