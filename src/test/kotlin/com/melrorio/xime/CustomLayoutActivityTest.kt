package com.melrorio.xime

import android.content.Context
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.dragTag
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.ColemakLayout
import com.melrorio.xime.settings.CustomKeyboardLayouts
import com.melrorio.xime.settings.InputProfiles
import com.melrorio.xime.settings.LayoutKind
import com.melrorio.xime.settings.LetterSwipeBindings
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.PluginEntries
import com.melrorio.xime.ui.settings.SchemaSettingsContent
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.description
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.idle
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The letter layout editor, opened from the settings' layout page. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class CustomLayoutActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun aLayoutMadeInTheEditorIsSavedAndTheKeyboardTypesOnIt() {
        // The keyboard runs, as the system keeps the input method bound: it applies the layout saved.
        val host = ImeTestHost(schema = null)
        until({ RimeEngine.instance.getCurrentSchema() }) { RimeEngine.instance.getCurrentSchema() == SettingsPreferences.DEFAULT_SCHEMA }
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        repostDroppedFrame()
        freshViewModelFactory()
        val main = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "layout_display"),
        ).setup().get()
        click(node { it.text == "按键布局" })
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CustomLayoutActivity::class.java.name, started.component!!.className)

        repostDroppedFrame()
        Robolectric.buildActivity(CustomLayoutActivity::class.java, started).setup()
        click(node { it.tag == "custom-layout-new" })
        // Select the A key and merge it with its right neighbour, then save.
        click(node { it.description == "a" })
        click(node { it.tag == "custom-layout-merge" })
        click(node { it.tag == "custom-layout-save" })
        waitFor { CustomKeyboardLayouts.load(context).isNotEmpty() }

        val saved = CustomKeyboardLayouts.load(context).single()
        assertEquals(listOf("as"), saved.mergedGroups)
        assertEquals(LayoutKind.MERGED, InputProfiles.resolveLayout(saved.id, null).kind)
        node { it.text == "布局已保存" }
        node { it.text == "已应用，可在「语言与方案」的方案一栏选择" }

        // Applied, the keyboard is still on the schema it had.
        assertEquals(SettingsPreferences.DEFAULT_SCHEMA, RimeEngine.instance.getCurrentSchema())

        // Its schema, picked on the schema page, types pinyin on it: the merged A key (A and S) types the A of nihao.
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        pageHost().setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}) }
        click(node { it.tag == "settings-search-anchor:${saved.name}" })
        try {
            until({ RimeEngine.instance.getCurrentSchema() }) {
                RimeEngine.instance.getCurrentSchema() == saved.id && semanticsNodes().any { it.tag == "letter-key:as" }
            }
            for (key in listOf("n", "i", "h", "as", "o")) tapTag("letter-key:$key")
            until({ host.service.candidateState.value }) { host.service.candidateState.value.inputText == "nihao" }
            tapTag("key:space")
            until({ host.edit.text }) { host.edit.text.toString() == "\u4f60\u597d" }
        } finally {
            host.service.schemaController.switchSchema(SettingsPreferences.DEFAULT_SCHEMA)
            host.service.onDestroy()
        }
    }

    @Test
    fun aSwipeSetOnALetterInTheSymbolEditorIsTypedByTheKeyboard() {
        repostDroppedFrame()
        freshViewModelFactory()
        Robolectric.buildActivity(CustomLayoutActivity::class.java, Intent(context, CustomLayoutActivity::class.java)).setup()
        click(node { it.tag == "custom-layout-symbols" })
        // The letter grid of a built-in letter layout; A's swipe up is set to type "@".
        click(node { it.tag == "symbol-target:${ColemakLayout.preset.id}" })
        click(node { it.tag == "symbol-editor-key:a" })
        node { it.tag == "letter-swipe:a.up" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("@"))
        idle()
        click(node { it.tag == "symbol-editor-save" })
        waitFor { LetterSwipeBindings.load(context, false)["a.up"] == "text:@" }

        val host = ImeTestHost()
        host.startInput()
        host.showInputView()
        // The swipe is set for Chinese letters: the engine may still be in English from an earlier test.
        if (host.service.uiState.value.isAsciiMode) tapTag("key:mode_switch")
        until("native mode") { !host.service.uiState.value.isAsciiMode }
        val density = host.activity.resources.displayMetrics.density
        dragTag("letter-key:a", 0f, -40 * density, 6)
        until({ host.edit.text }) { host.edit.text.toString() == "@" }
    }
}
