package com.melrorio.xime.ui.settings

import androidx.activity.compose.setContent
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LanguageSwitchMode
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import org.junit.Assert.assertEquals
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

    /** The keyboard on the schema the settings hold (a new user's: the app's default), shown on a text field. */
    private fun keyboard(schema: String = "rime_ice"): ImeTestHost = ImeTestHost(schema = null).apply {
        startInput()
        showInputView()
        leaveAsciiMode()
        until({ RimeEngine.instance.getCurrentSchema() }) { RimeEngine.instance.getCurrentSchema() == schema }
    }

    @Test
    fun aNewUsersKeyboardCommitsSimplifiedChinese() {
        val host = keyboard()
        host.typeWord("nihao")
        host.typeWord("zhongguo")
        assertEquals("你好中国", host.edit.text.toString())
    }

    @Test
    fun theTraditionalOutputSwitchTurnsTheKeyboardsChineseTraditionalAndBack() {
        val page = pageHost()
        page.setContent { GuideText.ChineseInputSettingsContent {} }
        val host = keyboard()
        click(node { it.text == "繁体输出" })
        until("traditional output") { RimeEngine.instance.getOption("traditionalization") }
        host.typeWord("zhongguo")
        assertEquals("中國", host.edit.text.toString())
        click(node { it.text == "繁体输出" })
        until("simplified output") { !RimeEngine.instance.getOption("traditionalization") }
        host.typeWord("zhongguo")
        assertEquals("中國中国", host.edit.text.toString())
    }

    @Test
    fun theZhFuzzySpellingLetsZongguoGiveZhongguo() {
        val page = pageHost()
        page.setContent { GuideText.ChineseInputSettingsContent {} }
        val host = keyboard()
        click(node { it.tag == "settings-toggle:z = zh" })
        // The keyboard deploys the patched schema, then takes the keys that follow.
        val deployed = File(RimeConfigHelper.getRimeDir(page), "build/rime_ice.schema.yaml")
        until("the patched schema deployed") { "derive/^zh/z/" in deployed.readText() }
        host.typeWord("zongguo")
        assertEquals("中国", host.edit.text.toString())
    }

    @Test
    fun aDoublePinyinSchemePickedOnItsPageTypesItsCodes() {
        RimeTestData.prepare()
        val page = pageHost()
        page.setContent { DoublePinyinSettingsContent {} }
        // Each scheme's row: its radio button (the current scheme), then its switch, which shows its id.
        var toggle = node { it.text == "double_pinyin_flypy" }
        while (toggle.tag?.startsWith("settings-toggle:") != true) toggle = toggle.parent!!
        val row = toggle.parent!!.children
        click(row[row.indexOfFirst { it.id == toggle.id } - 1])
        val host = keyboard("double_pinyin_flypy")
        host.typeWord("nihc")
        assertEquals("你好", host.edit.text.toString())
    }
}
