/*
 * Drives the settings home under Robolectric through SettingsPageDriver. Each test composes
 * SettingsMainScreen with callbacks that record where it navigates. It taps nodes found by text,
 * description or tag, then checks the recorded routes, the stored seen-notes version or the order
 * of search results. Node lookups idle the main looper until a match is composed, so taps can
 * follow setContent at once.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.description
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A tall screen, so the home list composes all its sections.
@Config(qualifiers = "w400dp-h2400dp")
class SettingsMainScreenTest {
    @Test
    fun homeRowsOpenTheirPages() {
        // Does pageHost's first step by hand, but leaves the view-model factory as it is.
        repostDroppedFrame()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val opened = mutableListOf<String>()
        activity.setContent {
            // Theme and typing stats have their own callbacks, and every other row hands a route
            // to onNavigate. So the list mixes fixed names with routes: about and smart_prediction
            // come from onNavigate.
            SettingsMainScreen(onToTheme = { opened += "theme" }, onToTypingStats = { opened += "stats" }, onNavigate = { opened += it })
        }
        click(node { it.text == "主题" })
        click(node { it.text == "关于" })
        click(node { it.text == "智能预测" })
        // Each click idles the looper, so each callback has run before the next tap, and the list
        // keeps tap order.
        assertEquals(listOf("theme", "about", "smart_prediction"), opened)
    }

    /** The home tells of this version's notes until they are seen: the notice opens them, its close marks them seen. */
    @Test
    fun updatedNoticeOpensTheNotesAndClosingItMarksThemSeen() {
        val activity = SettingsPageDriver.pageHost()
        val opened = mutableListOf<String>()
        activity.setContent { SettingsMainScreen(onToTheme = {}, onToTypingStats = {}, onNavigate = { opened += it }) }
        click(node { it.text == "已更新到 CyIME 1.15.108" })
        assertEquals(listOf("release_notes"), opened)
        click(node { it.description == "关闭" })
        // texts() reads the whole tree, so this waits until no node at all shows the notice text.
        waitFor { "已更新到 CyIME 1.15.108" !in texts() }
        // Mode 0 is MODE_PRIVATE; the stored value is the same version the notice named.
        assertEquals("1.15.108", activity.getSharedPreferences("release_notes", 0).getString("seen_version", null))
    }

    /** The home's search ranks title matches above keyword matches: 词库 finds 细胞词库 before 词典 (whose home row says 词库). */
    @Test
    fun searchRanksTitleMatchesAboveKeywordMatches() {
        val activity = SettingsPageDriver.pageHost()
        activity.setContent { SettingsMainScreen(onToTheme = {}, onToTypingStats = {}, onNavigate = {}) }
        // The field's SetText semantics action feeds the query directly, with no key events.
        node { it.tag == "settings-search" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("词库"))
        // 词典 is the lower-ranked match, so once it shows, both results are composed.
        waitFor { "词典" in texts() }
        // Only tags starting settings-item: keep a name, because substringAfter falls back to the
        // empty default and ifEmpty turns that into null. For example, settings-item:词典 gives 词典,
        // and settings-search gives nothing.
        assertEquals(listOf("细胞词库", "词典"), SettingsPageDriver.all().mapNotNull { it.tag?.substringAfter("settings-item:", "")?.ifEmpty { null } })
    }
}
