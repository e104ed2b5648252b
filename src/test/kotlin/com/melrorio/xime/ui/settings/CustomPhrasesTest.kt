/*
 * Robolectric tests for adding custom phrases through the dictionary page's dialog. Each test
 * commits setup_completed, refreshes the view-model factory and launches MainActivity on the
 * dictionary page, then fills the dialog's word and code fields by their test tags through the
 * SetText action. The first test keeps an IME host running beside the page, so that after the
 * phrase is stored it can wait for user.yaml to be rewritten and type the phrase's code. The
 * second checks that a refused code gives a toast, leaves the dialog open and stores nothing.
 */
package com.melrorio.xime.ui.settings

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeConfigHelper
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
import java.io.File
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
    /**
     * The application context, shared by the preferences, the phrase store and the Rime directory
     * lookups.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Sets the text of the field tagged [tag] through its SetText semantics action, then idles so
     * the change is composed before the next step.
     */
    private fun type(tag: String, value: String) {
        node { it.tag == tag }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        idle()
    }

    @Test
    fun anAddedPhraseIsStoredListedAndTypedByItsCode() {
        // The keyboard in use on the default schema while the phrase is added.
        val host = ImeTestHost(schema = null)
        // The keyboard is started and shown before the page opens, so it is live when the phrase
        // is saved.
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        // user.yaml's timestamp before the add; a later one below shows the keyboard rebuilt its
        // data.
        val built = File(RimeConfigHelper.getRimeDir(context), "user.yaml").lastModified()
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "dictionary"),
        ).setup()
        click(node { it.tag == "custom-phrase-add" })
        type("custom-phrase-word", "柠檬茶饮")
        type("custom-phrase-code", "nmcy")
        click(node { it.tag == "custom-phrase-save" })

        // Polled, since the save may not be written by the time the click returns.
        waitFor { PersonalDictManager.loadCustomPhrases(context).isNotEmpty() }
        // single fails if the word is stored more than once or not at all.
        assertEquals("nmcy", PersonalDictManager.loadCustomPhrases(context).single { it.word == "柠檬茶饮" }.code)
        // node fails the test if the saved phrase is not listed on the page.
        node { it.text == "柠檬茶饮" }
        // The keyboard is told after the phrases are written, and reads them again (a deployment).
        waitFor { File(RimeConfigHelper.getRimeDir(context), "user.yaml").lastModified() > built }
        // Typing nmcy on the keyboard must commit the phrase, and the edit holds nothing else.
        host.typeWord("nmcy")
        assertEquals("柠檬茶饮", host.edit.text.toString())
        // The service is destroyed by hand, since this class has no @After.
        host.service.onDestroy()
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
        // A code with an uppercase letter, a space and a digit, which the save refuses.
        type("custom-phrase-code", "Bad Code1")
        click(node { it.tag == "custom-phrase-save" })

        // Checked without waiting: the refusal toast, whose text is PhraseImport.codeMessage, is
        // already up after the click.
        assertEquals(PhraseImport.codeMessage, ShadowToast.getTextOfLatestToast())
        // The dialog stays open and nothing is stored.
        node { it.tag == "custom-phrase-code" }
        // No stored phrase may carry the refused word.
        assertTrue(PersonalDictManager.loadCustomPhrases(context).none { it.word == "坏编码" })
    }
}
