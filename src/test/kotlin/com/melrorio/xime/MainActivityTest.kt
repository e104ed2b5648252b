package com.melrorio.xime

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.text
import com.melrorio.xime.service.XimeInputMethodService
import com.melrorio.xime.settings.DoublePinyinScheme
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import com.melrorio.xime.ui.settings.SettingsSearchIndex
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings app as the launcher starts it: the setup wizard first, then the settings pages. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class MainActivityTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private var controller: ActivityController<MainActivity>? = null

    private fun start(intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!): MainActivity {
        repostDroppedFrame()
        freshViewModelFactory()
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return controller!!.get()
    }

    @Before
    fun setUp() {
        // A service an earlier class left running would count as the keyboard enabled and selected.
        XimeInputMethodService::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        controller?.destroy()
    }

    @Test
    fun firstStartShowsTheWizardAndSkipOpensTheGuide() {
        start()
        click(node { it.text == "跳过" })
        // Skip completes setup and moves on to the setup guide.
        assertEquals(true, SettingsPreferences.getPrefsPublic(context).getBoolean("setup_completed", false))
        node { it.tag == "setup-guide-apply" }
    }

    @Test
    fun theWizardsEnableStepLeavesForTheSystemInputMethodSettings() {
        val activity = start()
        click(node { it.text == "打开输入法设置" })
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun withTheKeyboardEnabledAndSelectedFinishIsOpenOnceTheSchemasArePreparedAndCompletesSetup() {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "${context.packageName}/.service.XimeInputMethodService")
        start()
        // The button reads 准备中… until every enabled schema is prepared.
        click(node { it.text == "完成" })
        assertEquals(true, SettingsPreferences.getPrefsPublic(context).getBoolean("setup_completed", false))
        node { it.tag == "setup-guide-apply" }
    }

    @Test
    fun aCompletedSetupOpensTheRequestedPageAndAnotherOpensOverIt() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        val activity = start(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "about"))
        node { it.tag == "about-page" }
        activity.openSettingsPage("licenses")
        node { it.tag == "licenses-list" }
    }

    /** The requested page stays one back press above the home when the activity is recreated (e.g. rotated). */
    @Test
    fun aRequestedPageIsOpenedOnceAcrossARecreate() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        start(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "about"))
        node { it.tag == "about-page" }
        controller!!.recreate()
        node { it.tag == "about-page" }
        controller!!.get().onBackPressedDispatcher.onBackPressed()
        node { it.tag == "settings-search" }
    }

    /** 关于 on the home list opens the about page, and its 鸣谢 the credits of the libraries and data. */
    @Test
    @Config(qualifiers = "+w400dp-h2400dp")
    fun theHomesAboutPageOpensTheCredits() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        start()
        click(node { it.text == "关于" })
        click(node { it.text == "鸣谢" })
        node { it.tag == "credits-list" }
        node { it.text == "Rime(librime)" }
    }

    /** A scheme chosen on the double pinyin page is switched on and becomes the schema the keyboard starts with. */
    @Test
    fun aSchemeChosenOnTheDoublePinyinPageIsTheKeyboardsSchema() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        start(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "double_pinyin"))
        val id = DoublePinyinScheme.ALL_BUILTINS[1].id
        node { it.text == id }
        click(SettingsPageDriver.all().filter { it.config.getOrNull(SemanticsProperties.Role) == Role.RadioButton }[1])
        waitFor { SettingsPreferences.getCurrentSchema(context) == id }
        assertTrue(id in SchemaManager.getEnabledSchemas(context))
    }

    /** The about page's 启用开屏广告 saves the switch and shows the poster once, which 跳过 closes. */
    @Test
    fun theAboutPagesPosterSwitchShowsThePosterUntilSkipped() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        start(Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "about"))
        click(node { it.tag == "settings-toggle:启用开屏广告" })
        click(node { it.tag == "launch-ad-egg-skip" })
        waitFor { SettingsPageDriver.all().none { it.tag == "launch-ad-egg" } }
        assertTrue(context.getSharedPreferences("kime_settings", Context.MODE_PRIVATE).getBoolean("launch_ad_easter_egg", false))
    }

    /** The home's search finds a page by its title and a row by its anchor: a result opens its page, at the row. */
    @Test
    fun theHomesSearchOpensAPageAndAPagesRow() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        val activity = start()
        fun search(query: String) = node { it.tag == "settings-search" }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
        search("中文输入设置")
        click(node { it.tag == "settings-item:中文输入设置" })
        node { it.tag == "chinese-input-settings-list" }
        activity.onBackPressedDispatcher.onBackPressed()
        search("Ctrl 的时长")
        click(node { it.tag == "settings-item:符号键变 Ctrl 的时长" })
        // The row lies in the timing section's fold, which the search's focus request unfolds.
        node { it.tag == "settings-search-anchor:符号键变 Ctrl 的时长" }
    }

    /**
     * English chosen on 其他设置 becomes the app's language; Android then restarts the settings in it
     * (here its configuration is set and the activity recreated): the home, every page of the settings
     * graph (scrolled to its end), the letter layout editor and the setup wizard read in English, but for
     * data such as schema names.
     */
    @Test
    @Config(qualifiers = "+w400dp-h2400dp")
    fun englishChosenOnOtherSettingsShowsEveryPageInEnglish() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        val activity = start()
        node { it.text == "关于" }
        activity.openSettingsPage("other_settings")
        click(node { it.tag == "app-language:ENGLISH" })
        val locales = context.getSystemService(LocaleManager::class.java)!!.applicationLocales
        assertEquals("en", locales.toLanguageTags())
        RuntimeEnvironment.setQualifiers("+" + locales.toLanguageTags())
        controller!!.recreate()
        controller!!.get().onBackPressedDispatcher.onBackPressed()
        node { it.text == "About" }
        val shown = mutableListOf<Pair<String, String>>()
        fun read(page: String) = pageTexts().filter { han.containsMatchIn(it) }.forEach { shown += page to it }
        read("main")
        val routes = SettingsSearchIndex.entries.map { it.target }.filter { !it.startsWith("activity:") } +
            listOf("performance", "schema_import", "model_local", "market?tab=model", "market?tab=plugin",
                "glide_contribute", "handwriting_contribute", "handwriting_training")
        routes.distinct().forEach { route ->
            controller!!.get().openSettingsPage(route)
            read(route)
        }
        repostDroppedFrame()
        val layouts = Robolectric.buildActivity(CustomLayoutActivity::class.java).setup()
        read("custom_layout")
        layouts.destroy()
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", false).commit()
        controller!!.destroy()
        start()
        read("wizard")
        // Data: schema names and descriptions (from the schemas' own files), and the words the
        // illustrations show typed.
        val data = SchemaManager.discoverSchemas(context).flatMap { listOf(it.name, it.description) }.toSet() +
            setOf("你好", "世界", "你")
        assertEquals(emptyList<String>(), shown.filter { it.second !in data }.map { "${it.first}: ${it.second}" }.distinct())
    }

    /** With English chosen, the guide's text size 大 (Large) and the user dictionary's export toast read in English. */
    @Test
    @Config(qualifiers = "+w400dp-h2400dp")
    fun englishChosenReadsTheGuidesTextSizeAndTheExportToastInEnglish() {
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        start().openSettingsPage("other_settings")
        click(node { it.tag == "app-language:ENGLISH" })
        RuntimeEnvironment.setQualifiers("+en")
        controller!!.recreate()
        val page = controller!!.get()
        page.openSettingsPage("setup_guide")
        click(node { it.tag == "guide-more" })
        node { it.text == "Large" }
        page.openSettingsPage("dictionary")
        click(node { it.text == "Export user dictionary" })
        val request = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(page.cacheDir, "words.txt"))))
        waitFor { ShadowToast.getTextOfLatestToast() in setOf("User dictionary exported", "Export failed: no words learned yet") }
    }

    private val han = Regex("[\\u3400-\\u4DBF\\u4E00-\\u9FFF]")

    /** The texts drawn on the open page, scrolling each scrollable part to its end. */
    private fun pageTexts(): Set<String> {
        val texts = mutableSetOf<String>()
        // The page slides in and loads what it shows.
        repeat(40) { SettingsPageDriver.idle(); Thread.sleep(5) }
        repeat(60) {
            val nodes = SettingsPageDriver.all()
            // The prompt to write is data.
            nodes.filter { it.tag != "training-prompt" }.mapNotNullTo(texts) { it.text }
            val more = nodes.filter { node ->
                val range = node.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange)
                range != null && range.value() < range.maxValue() && node.config.getOrNull(SemanticsActions.ScrollBy) != null
            }
            if (more.isEmpty()) return texts
            more.forEach { it.config[SemanticsActions.ScrollBy].action!!.invoke(0f, 1500f) }
            SettingsPageDriver.idle()
        }
        return texts
    }
}
