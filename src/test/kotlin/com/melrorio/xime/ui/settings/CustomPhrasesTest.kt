package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.settings.PersonalDictManager
import com.melrorio.xime.settings.PhraseImport
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Custom phrases on the dictionary page: added through the dialog, stored and listed. */
@RunWith(RobolectricTestRunner::class)
class CustomPhrasesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    private fun type(tag: String, value: String) {
        node { it.tag == tag }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    @Test
    fun anAddedPhraseIsStoredForTheEngineAndListed() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "dictionary"),
        ).setup()
        click(node { it.tag == "custom-phrase-add" })
        type("custom-phrase-word", "我的邮箱")
        type("custom-phrase-code", "yx")
        click(node { it.tag == "custom-phrase-save" })

        waitFor { PersonalDictManager.loadCustomPhrases(context).isNotEmpty() }
        assertEquals("yx", PersonalDictManager.loadCustomPhrases(context).single { it.word == "我的邮箱" }.code)
        node { it.text == "我的邮箱" }
        // The keyboard is told after the phrases are written.
        waitFor { SettingsPreferences.getPrefsPublic(context).getLong("custom_phrase_revision", 0) > 0 }
    }

    @Test
    fun aPhraseWithABadCodeIsRefusedWithItsMessage() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "dictionary"),
        ).setup()
        click(node { it.tag == "custom-phrase-add" })
        type("custom-phrase-word", "坏编码")
        type("custom-phrase-code", "Bad Code1")
        click(node { it.tag == "custom-phrase-save" })

        assertEquals(PhraseImport.codeMessage, ShadowToast.getTextOfLatestToast())
        // The dialog stays open and nothing is stored.
        node { it.tag == "custom-phrase-code" }
        assertTrue(PersonalDictManager.loadCustomPhrases(context).none { it.word == "坏编码" })
    }
}
