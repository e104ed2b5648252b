package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.settings.ImportManager
import com.melrorio.xime.settings.InputLanguage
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
        assertEquals(setOf("qwerty"), ImportManager.read(prefs, InputLanguage.CHINESE).hidden)
        // The nine-key layout is the only one left in the menu: it stays.
        click(node { it.tag == "settings-toggle:9键" })
        assertEquals(setOf("qwerty"), ImportManager.read(prefs, InputLanguage.CHINESE).hidden)
    }
}
