package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LanguageSwitchMode
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The languages page, read back as the keyboard reads it. */
@RunWith(RobolectricTestRunner::class)
class LanguageSettingsTest {
    @Test
    fun theLanguageKeysSwitchChosenOnTheLanguagesPageIsHowTheKeyboardsLanguageKeySwitches() {
        val page = pageHost()
        page.setContent { GuideText.LanguageSettingsContent({}, {}, {}, {}, {}, {}) }
        // Only English stays on; the language key goes between the language typed now and English.
        click(node { it.tag == "settings-toggle:中文" })
        click(node { it.tag == "settings-toggle:轮换已开的语言" })
        waitFor { LanguagePreferences.switchOptions(page).mode == LanguageSwitchMode.CURRENT_ENGLISH }
        // A first language picked makes it that language and English; "current" takes it back.
        click(node { it.tag == "language-key-slot0:ja" })
        waitFor { LanguagePreferences.switchOptions(page).let { it.mode == LanguageSwitchMode.SPECIFIC_ENGLISH && it.language == InputLanguage.JAPANESE } }
        click(node { it.tag == "language-key-slot0:current" })
        waitFor { LanguagePreferences.switchOptions(page).mode == LanguageSwitchMode.CURRENT_ENGLISH }

        val host = ImeTestHost()
        host.startInput()
        val service = host.service
        if (service.uiState.value.isAsciiMode) service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("native mode") { !service.uiState.value.isAsciiMode }
        service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("English") { service.uiState.value.isAsciiMode }
        // Cycling the languages on would stay on English, the only one; this switch goes back.
        service.keyboardCallbacks.onKeyPress("ime_switch", false)
        until("back to the schema's language") { !service.uiState.value.isAsciiMode }
    }
}
