package com.melrorio.xime.ui.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.MainActivity
import com.melrorio.xime.model.ModelManager
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.RimeTestData
import com.melrorio.xime.rime.repostDroppedFrame
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.InputLanguage
import com.melrorio.xime.settings.LanguagePreferences
import com.melrorio.xime.settings.LanguageSwitchMode
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.sha256Hex
import com.melrorio.xime.ui.settings.SettingsPageDriver.description
import com.melrorio.xime.ui.settings.SettingsPageDriver.freshViewModelFactory
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** The languages page, read back as the keyboard reads it. */
@RunWith(RobolectricTestRunner::class)
// The pages in the app's Chinese (the app's texts follow the locale; Robolectric's own is English).
@Config(qualifiers = "zh-rCN")
class LanguageSettingsTest {
    private var activity: ActivityController<MainActivity>? = null

    @After
    fun end() {
        activity?.let {
            it.pause().stop().destroy()
            // The catalog the test merged and the model it installed go with it.
            val context = ApplicationProvider.getApplicationContext<Context>()
            ModelManager.getModel("candidate-gloss")?.let { m -> ModelManager.getModelStorageDir(context, m)?.deleteRecursively() }
            File(context.filesDir, "remote_models_index.yaml").delete()
            ModelManager::class.java.getDeclaredField("models").apply { isAccessible = true }.set(ModelManager, null)
        }
    }

    @Test
    fun theSchemaImportAndLocalModelPagesOpenFromTheLanguagesPageAndImportTheirFiles() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        SettingsPreferences.getPrefsPublic(context).edit().putBoolean("setup_completed", true).commit()
        // A gloss table the catalog lists (as a fetched store index leaves it), and a zip holding it.
        val gloss = "你好\thello\n".toByteArray()
        File(context.filesDir, "remote_models_index.yaml").writeText(
            "models:\n  - id: candidate-gloss\n    versions:\n      - version: v13\n        files:\n" +
                "          - {name: cyime_gloss-v13.tsv, url: \"https://localhost/cyime_gloss-v13.tsv\", sha256: ${sha256Hex(gloss)}, size: ${gloss.size}}\n",
        )
        ModelManager.loadCachedRemote(context)
        val zip = File(context.cacheDir, "gloss.zip")
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("gloss/cyime_gloss-v13.tsv")); it.write(gloss) }
        val schema = File(context.cacheDir, "wubi86.schema.yaml").apply { writeText("schema:\n  schema_id: wubi86\n  name: 五笔86\n  version: \"1.0\"\n") }
        repostDroppedFrame()
        freshViewModelFactory()
        val controller = Robolectric.buildActivity(
            MainActivity::class.java,
            Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE, "languages"),
        ).setup().also { activity = it }
        val screen = shadowOf(controller.get())
        fun pick(file: File) = screen.receiveResult(screen.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        click(node { it.text == "导入方案" })
        node { it.tag == "schema-settings" }
        pick(schema)
        waitFor { "已导入 1 个文件，重新部署后可用" in texts() }
        controller.get().onBackPressedDispatcher.onBackPressed()
        click(node { it.text == "本地模型" })
        click(node { it.description == "从文件导入模型" })
        pick(zip)
        val model = ModelManager.getModel("candidate-gloss")!!
        waitFor { ModelManager.installedVersionOf(controller.get(), model)?.version == "v13" }
    }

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
        fun pick(id: String) {
            var toggle = node { it.text == id }
            while (toggle.tag?.startsWith("settings-toggle:") != true) toggle = toggle.parent!!
            val row = toggle.parent!!.children
            click(row[row.indexOfFirst { it.id == toggle.id } - 1])
        }
        pick("double_pinyin_flypy")
        val host = keyboard("double_pinyin_flypy")
        host.typeWord("nihc")
        assertEquals("你好", host.edit.text.toString())
        // Simplified as the default schema types, and traditional with 繁体输出 on.
        host.typeWord("womf")
        assertEquals("你好我们", host.edit.text.toString())
        // Debian's 自然码, 智能ABC, 微软 and 拼音加加 under the app's ids: 北京 by each one's code (微软's
        // jing is `j;`, and QWERTY has no `;` key: its j alone is completed).
        for ((id, code) in listOf("double_pinyin_ziranma" to "bzjy", "double_pinyin_znabc" to "bqjy",
                "double_pinyin_microsoft" to "bzj", "double_pinyin_jiajia" to "bwjq")) {
            val before = host.edit.text.toString()
            pick(id)
            until({ RimeEngine.instance.getCurrentSchema() }) { RimeEngine.instance.getCurrentSchema() == id }
            host.typeWord(code)
            assertEquals(before + "北京", host.edit.text.toString())
        }
        // On Colemak, picked on the Chinese layout page, 微软's `;` key types its ing into the code; flypy
        // spells without `;`, so there it still ends the word and types itself.
        pick("double_pinyin_microsoft")
        until({ RimeEngine.instance.getCurrentSchema() }) { RimeEngine.instance.getCurrentSchema() == "double_pinyin_microsoft" }
        page.setContent { GuideText.LayoutInputSettingsContent(LayoutInputCategory.CHINESE, {}, {}) }
        click(node { it.tag == "letter-layout:pinyin_colemak" })
        until("Colemak's letter keys") { semanticsNodes().any { it.tag == "letter-key:;" } }
        host.typeWord("bzj;hry;")
        host.typeWord("m;tm")
        page.setContent { DoublePinyinSettingsContent {} }
        pick("double_pinyin_flypy")
        until({ RimeEngine.instance.getCurrentSchema() }) { RimeEngine.instance.getCurrentSchema() == "double_pinyin_flypy" }
        for (c in "bwjk;") tapTag("letter-key:$c")
        until({ host.edit.text }) { host.edit.text.endsWith("北京欢迎明天北京;") }
        page.setContent { GuideText.ChineseInputSettingsContent {} }
        click(node { it.text == "繁体输出" })
        until("traditional output") { !RimeEngine.instance.getOption("simplification") }
        host.typeWord("womf")
        assertEquals("你好我们北京北京北京北京北京欢迎明天北京;我們", host.edit.text.toString())
    }
}
