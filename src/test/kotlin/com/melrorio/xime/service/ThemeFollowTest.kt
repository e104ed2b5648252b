/*
 * Checks that theme choices reach a keyboard service that is already running. An ImeTestHost
 * starts input and shows the input view first. Then the theme page is composed in its own page
 * host and driven by taps on tagged nodes, or a preference is written directly. Neither test calls
 * the service, so the values can only reach its uiState through settings it observes.
 */
package com.melrorio.xime.service

import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.ThemeSettingsContent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A colour scheme and dark mode chosen on the theme page while the keyboard runs. */
@RunWith(RobolectricTestRunner::class)
class ThemeFollowTest {
    @Test
    fun theRunningKeyboardTakesTheSchemeAndDarkModeChosenInSettings() {
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        val service = host.service
        val page = pageHost()
        page.setContent { PluginEntries.ThemeSettingsContent(onBack = {}, onCreateCustomTheme = {}) }
        click(node { it.tag == "theme:mint_green" })
        // The scheme is first selected, then applied with its preview's apply button, and only
        // then is the dark-mode option tapped.
        click(node { it.tag == "theme-preview-apply" })
        click(node { it.tag == "dark-mode:1" })
        // Both fields are waited on together, so isDarkTheme is checked only once theme id
        // mint_green and dark mode 1 are both in the service's state.
        until({ service.uiState.value }) { service.uiState.value.themeId == "mint_green" && service.uiState.value.darkMode == 1 }
        assertEquals(true, service.isDarkTheme())
    }

    @Test
    fun theRunningKeyboardTakesTheStoredOpacity() {
        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        val service = host.service
        // The opacity goes straight into the shared preferences with apply(), not through any
        // page, and the running service must still end up with 0.6.
        SettingsPreferences.getPrefsPublic(service).edit().putFloat("keyboard_opacity", 0.6f).apply()
        until({ service.uiState.value.keyboardOpacity }) { service.uiState.value.keyboardOpacity == 0.6f }
    }
}
