package com.melrorio.xime.ui.settings

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.rime.tag
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThemeSettingsTest {
    @Test
    fun chosenSchemeAndDarkModeAreWhatTheKeyboardDrawsWith() {
        freshViewModelFactory()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        var customOpened = false
        activity.setContent { PluginEntries.ThemeSettingsContent(onBack = {}, onCreateCustomTheme = { customOpened = true }) }

        // A scheme shows in its preview sheet first, drawn in the scheme's colours; its button applies it.
        click(node { it.tag == "theme:mint_green" })
        node { it.tag?.startsWith("theme-preview:mint_green:") == true }
        click(node { it.tag == "theme-preview-apply" })
        waitFor { SettingsPreferences.getKeyboardTheme(activity) == "mint_green" }
        click(node { it.tag == "dark-mode:1" })
        waitFor { SettingsPreferences.getDarkMode(activity) == 1 }

        // The custom-image scheme opens its editor and leaves the chosen scheme alone.
        click(node { it.tag == "theme:custom_image" })
        waitFor { customOpened }
        assertEquals("mint_green", SettingsPreferences.getKeyboardTheme(activity))

        // The keyboard service takes the chosen scheme and dark mode as it starts.
        val state = ImeTestHost().service.uiState.value
        assertEquals("mint_green", state.themeId)
        assertEquals(1, state.darkMode)
    }
}
