/*
 * Drives the layout and input settings page through Compose semantics under Robolectric, then
 * checks what it leaves in the stored preferences and on the keyboard. The first test switches
 * layouts off in the Chinese category and reads the hidden set back through ImportManager after
 * each click. The second toggle is expected to be refused, so one layout stays in the menu. The
 * second test picks Colemak for English, starts an ImeTestHost and looks for a key that only that
 * layout has. Its finally block restores QWERTY and leaves ASCII mode, so later tests in the same
 * JVM start from the default.
 */
package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.ColemakLayout
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.InputLayout
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.LetterLayouts
import com.melrorio.xime.settings.SchemaInfo
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutInputSettingsTest {
    @Test
    fun hidingLayoutsFromTheMenuKeepsTheLastOneShown() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { GuideText.LayoutInputSettingsContent(LayoutInputCategory.CHINESE, {}, {}) }
        val prefs = SettingsPreferences.getPrefsPublic(activity)
        click(node { it.tag == "settings-toggle:26键" })
        // Turning "26键" off records its layout id, so the hidden set holds exactly that one entry.
        assertEquals(setOf("qwerty"), ImportManager.read(prefs, InputLanguage.CHINESE).hidden)
        // The nine-key layout is the only one left in the menu: it stays.
        click(node { it.tag == "settings-toggle:9键" })
        // The same one-element set after the second click shows that the toggle changed nothing,
        // rather than hiding both layouts.
        assertEquals(setOf("qwerty"), ImportManager.read(prefs, InputLanguage.CHINESE).hidden)
    }

    @Test
    fun colemakChosenForEnglishIsWhatTheKeyboardDrawsItsLettersWith() {
        val host = ImeTestHost()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { GuideText.LayoutInputSettingsContent(LayoutInputCategory.ENGLISH, {}, {}) }
        // The tag carries the preset's id, so the click selects whatever id ColemakLayout.preset
        // declares.
        click(node { it.tag == "letter-layout:${ColemakLayout.preset.id}" })
        try {
            host.startInput()
            host.showInputView()
            // The letters of English: the keyboard in ASCII mode; Colemak has a semicolon key.
            if (!host.service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
            until("Colemak's letter keys") { semanticsNodes().any { it.tag == "letter-key:;" } }
        } finally {
            // Runs even when an assertion above fails, so the Colemak choice for the English
            // schema does not carry into later tests.
            LetterLayouts.selectFor(activity, SchemaInfo(InputProfiles.ENGLISH_SCHEMA, ""), InputLayout.QWERTY.id)
            host.leaveAsciiMode()
            host.service.onDestroy()
        }
    }
}
