/*
 * Checks that choices made on the setup guide's "more" page land where the keyboard and settings
 * read them. The test cuts the network, opens the page and taps three options by label, then
 * applies them. It waits for the applied notice, then reads back the split-keyboard settings and
 * the sound and haptic preferences.
 */
package com.melrorio.xime.ui.settings

import android.net.ConnectivityManager
import androidx.activity.compose.setContent
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.keyboard.CursorGestureMode
import com.melrorio.xime.ui.keyboard.SpaceHoldAction
import com.melrorio.xime.ui.keyboard.SplitKeyboardGeometry
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The setup guide's "more" page, opened from the guide's route. */
@RunWith(RobolectricTestRunner::class)
class SetupMoreTest {
    @Test
    fun moreChoicesAppliedFromTheGuideReachTheKeyboardsSettings() {
        val page = pageHost()
        shadowOf(page.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        page.setContent { SetupGuideScreen(onBack = {}, onToKeyEffect = {}, onToVibration = {}, onOpenRoute = {}) }
        click(node { it.tag == "guide-more" })
        click(node { it.text == "中英文" })
        click(node { it.text == "连续空格" })
        click(node { it.text == "声音" })
        click(node { it.tag == "setup-more-apply" })
        // Applying runs after the tap, so stored settings are read only once 已应用 is on screen.
        waitFor { "已应用" in texts() }
        val split = SplitKeyboardGeometry.read(page)
        assertTrue(split.glideTyping && split.chineseGlideTyping)
        // Glide holds the key swipe, so space giving up the cursor leaves the cursor gesture off.
        assertEquals(SpaceHoldAction.REPEAT, split.effectiveSpaceHold)
        assertEquals(CursorGestureMode.NONE, split.cursorGesture)
        assertTrue(SettingsPreferences.isSoundEnabled(page))
        // Sound on comes with haptics read back as disabled; the two are asserted together.
        assertEquals("disabled", SettingsPreferences.getHapticMode(page))
        // All three labels must be composed after applying, not just one.
        assertTrue(listOf("长按空格", "声音与振动", "滑行输入").all { it in texts() })
    }
}
