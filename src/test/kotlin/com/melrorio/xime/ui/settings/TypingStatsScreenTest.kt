/*
 * Checks the typing-stats page against the TypingStats object. A commit counted while stats are on
 * shows as today's count on the page. After the page's switch turns counting off, another commit
 * leaves that count unchanged. An after-hook resets the object's data and two private fields.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.stats.TypingStats
import com.melrorio.xime.stats.TypingStatsData
import com.melrorio.xime.stats.TypingStatsText
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TypingStatsScreenTest {
    /** TypingStats is one object for the whole run: later tests start it afresh on their own files. */
    @After
    fun forgetThisTestsCounts() {
        TypingStats.data = TypingStatsData()
        // The fields are set by name through reflection, so a renamed field makes this hook throw
        // NoSuchFieldException.
        listOf("appContext" to null, "loaded" to false).forEach { (name, value) ->
            TypingStats::class.java.getDeclaredField(name).apply { isAccessible = true }.set(TypingStats, value)
        }
    }

    @Test
    fun pageShowsTodaysCountAndItsSwitchStopsCounting() {
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Counting is switched on before the first commit; otherwise today's count could stay
        // zero, and the final check could not tell the switch had any effect.
        TypingStats.setEnabled(activity, true)
        TypingStats.onCommit("今天写了七个字", false, TypingStatsData.Source.KEYBOARD, true)
        // Today's count is taken before the page shows; that same number must appear on the page
        // and survive the second commit.
        val today = TypingStats.snapshot(activity).chars(TypingStats.today())
        activity.setContent { PluginEntries.TypingStatsScreen(onBack = {}) }
        // TypingStatsText.count formats the number the way the page shows it.
        waitFor { TypingStatsText.count(today) in texts() }

        click(node { it.tag == "settings-toggle:记录打字统计" })
        waitFor { !TypingStats.isEnabled(activity) }
        TypingStats.onCommit("不再计数", false, TypingStatsData.Source.KEYBOARD, true)
        assertEquals(today, TypingStats.snapshot(activity).chars(TypingStats.today()))
    }
}
