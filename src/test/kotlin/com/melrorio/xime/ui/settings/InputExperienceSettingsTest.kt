package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.holdTag
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.KeysConfigHelper
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.SpaceHoldAction
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The gestures page of layout and display: the input-experience sections, read back as the keyboard reads them. */
@RunWith(RobolectricTestRunner::class)
class InputExperienceSettingsTest {
    private var host: ImeTestHost? = null

    @After
    fun stopKeyboard() {
        host?.let {
            it.service.onDestroy()
            SettingsPreferences.getPrefsPublic(it.activity).edit().remove("letter_long_press_menu").commit()
        }
    }

    @Test
    fun theBubbleChoiceMakesAHeldLetterOpenItsMenu() {
        val page = pageHost()
        page.setContent { LayoutDisplaySettingsContent("gestures", onBack = {}, onNavigate = {}) }
        click(node { it.tag == "corner-input:SWIPE_BUBBLE" })
        val host = ImeTestHost().also { host = it }
        host.startInput()
        host.showInputView()
        until("the letter keys") { semanticsNodes().any { it.tag == "letter-key:a" } }
        // The menu reads a A ā á ǎ à, opened on the letter; two cells (32 dp each) right is "ā".
        val slide = 64 * host.activity.resources.displayMetrics.density
        val finger = semanticsNodes().last { it.tag == "letter-key:a" }.boundsInRoot.center.x + slide
        holdTag("letter-key:a", 800, dx = slide, steps = 4) {
            // Still held: the item drawn under the finger is the one the slide picks, and none is cut off at the left edge.
            val items = semanticsNodes().filter { it.tag.orEmpty().startsWith("long-press-item:") }
            assertEquals("long-press-item:ā", items.single { (finger - it.positionInRoot.x).let { x -> x >= 0f && x < it.size.width } }.tag)
            assertTrue(items.all { it.positionInRoot.x >= 0f })
        }
        until({ host.edit.text }) { host.edit.text.toString() == "ā" }
    }

    @Test
    fun spaceHoldAndDeleteSwipeChoicesReachTheKeyboardsPreferences() {
        val page = pageHost()
        page.setContent { LayoutDisplaySettingsContent("gestures", onBack = {}, onNavigate = {}) }
        // Space starts out moving the cursor; choosing repeat takes the cursor gesture off space.
        click(node { it.tag == "space-hold:REPEAT" })
        waitFor { SplitKeyboardGeometry.read(page).effectiveSpaceHold == SpaceHoldAction.REPEAT }
        click(node { it.tag == "space-hold:CURSOR" })
        waitFor { SplitKeyboardGeometry.read(page).effectiveSpaceHold == SpaceHoldAction.CURSOR }

        click(node { it.tag == "swipe-distance-delete" })
        waitFor { !SplitKeyboardGeometry.read(page).swipeDistanceDelete }
        // The timing settings open from their fold.
        click(node { it.tag == "settings-fold:时长与距离" })
        waitFor { texts().any { it.startsWith("符号键变 Ctrl 的时长") } }
        assertEquals(SpaceHoldAction.CURSOR, SplitKeyboardGeometry.read(page).effectiveSpaceHold)
    }

    @Test
    fun theSwipeHintRowsReloadTheKeySetTheKeyboardDraws() {
        val page = pageHost()
        page.setContent { LayoutDisplaySettingsContent("key_tips", onBack = {}, onNavigate = {}) }
        KeysConfigHelper.loadConfig(page)
        val loaded = KeysConfigHelper.configVersion.value
        // Down hints shown too: the letter keys take the two-layer symbol set when the keyboard rereads its settings.
        click(node { it.text == "显示下滑符号" })
        SplitKeyboardGeometry.read(page)
        assertEquals(loaded + 1, KeysConfigHelper.configVersion.value)
    }
}
