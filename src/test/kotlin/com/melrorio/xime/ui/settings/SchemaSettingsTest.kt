/*
 * Tests the schema settings page together with the Rime engine and the input service. Two tests
 * run an ImeTestHost with a live keyboard. They check that a schema is deployed and used for
 * typing, whether it is turned on from the page or installed from the market while the keyboard's
 * schema list is open. Two other tests work only on the page and the preferences. In one, tapping
 * a user-folder schema makes it current and enabled; in the other, the import route copies picked
 * schema files into the rime folder and skips other files. tearDown uses the qiuPinyin and server
 * fields to stop the server, delete the schema file and the custom config, and redeploy.
 */
package com.melrorio.xime.ui.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.melrorio.xime.LocalHttps
import com.melrorio.xime.serveMarketSchemes
import com.melrorio.xime.rime.ImeTestHost
import com.melrorio.xime.rime.RimeConfigHelper
import com.melrorio.xime.rime.RimeEngine
import com.melrorio.xime.rime.semanticsNodes
import com.melrorio.xime.rime.tag
import com.melrorio.xime.rime.tapTag
import com.melrorio.xime.rime.text
import com.melrorio.xime.rime.until
import com.melrorio.xime.settings.SchemaManager
import com.melrorio.xime.settings.SettingsPreferences
import com.melrorio.xime.ui.settings.SettingsPageDriver.all
import com.melrorio.xime.ui.settings.SettingsPageDriver.click
import com.melrorio.xime.ui.settings.SettingsPageDriver.node
import com.melrorio.xime.ui.settings.SettingsPageDriver.pageHost
import com.melrorio.xime.ui.settings.SettingsPageDriver.texts
import com.melrorio.xime.ui.settings.SettingsPageDriver.waitFor
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SchemaSettingsTest {
    /**
     * A minimal schema YAML with only an id, a name and a version.
     */
    private val wubi = "schema:\n  schema_id: wubi86\n  name: 五笔86\n  version: \"1.0\"\n"
    /**
     * Set only by the two engine tests; while it stays null, tearDown skips the file cleanup and
     * the redeploy.
     */
    private var qiuPinyin: File? = null
    private var server: MockWebServer? = null

    @After
    fun tearDown() {
        server?.let(LocalHttps::stop)
        // The engine's folder is shared by the JVM's tests: the schema goes, and the list is deployed without it.
        val file = qiuPinyin ?: return
        file.delete()
        File(file.parentFile, "xime.custom.yaml").delete()
        // redeploy is a suspend call, and runBlocking waits for it to finish before the next test
        // starts.
        runBlocking { RimeConfigHelper.redeploy(ApplicationProvider.getApplicationContext()) }
    }

    /** 秋拼音: the shipped full pinyin under another id and name. */
    private fun qiuPinyinText(dir: File) = File(dir, "rime_ice.schema.yaml").readText()
        .replace("schema_id: rime_ice", "schema_id: qiu_pinyin").replace("prism: rime_ice", "prism: qiu_pinyin")
        .replace("name: 全拼", "name: 秋拼音")

    @Test
    fun aSchemaTurnedOnOnThePageIsDeployedAndTheKeyboardTypesOnIt() {
        val host = ImeTestHost(schema = null)
        // The keyboard in use (its engine deployed and running) when the schema is turned on.
        host.startInput()
        val activity = pageHost()
        val dir = SchemaManager.getRimeDir(activity)
        // The copy sits next to rime_ice's file under a new id and prism, so both can be deployed
        // side by side.
        qiuPinyin = File(dir, "qiu_pinyin.schema.yaml").apply { writeText(qiuPinyinText(dir)) }
        activity.setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}) }

        // The anchor tag is keyed by the schema's display name.
        click(node { it.tag == "settings-search-anchor:秋拼音" })
        // Deployed, and the keyboard is on it.
        until({ RimeEngine.instance.getAvailableSchemas() }) { RimeEngine.instance.getCurrentSchema() == "qiu_pinyin" }
        host.showInputView()
        host.leaveAsciiMode()
        host.typeWord("qiutian")
        assertEquals("qiu_pinyin", RimeEngine.instance.getCurrentSchema())
        // The committed text must equal the two expected characters for the typed syllables.
        assertEquals("\u79cb\u5929", host.edit.text.toString())
        // A schema already on, picked on the page, is the one the keyboard types with next.
        click(node { it.tag == "settings-search-anchor:全拼" })
        // Waits until the service's UI state reports rime_ice before typing again.
        until({ RimeEngine.instance.getCurrentSchema() }) { host.service.uiState.value.currentSchemaId == "rime_ice" }
        host.typeWord("qiutian")
        assertEquals("rime_ice", RimeEngine.instance.getCurrentSchema())
        host.service.onDestroy()
    }

    @Test
    fun aSchemaInstalledFromTheMarketIsListedOnTheOpenKeyboardAndTypesOnIt() {
        val host = ImeTestHost(schema = null)
        host.startInput()
        host.showInputView()
        host.leaveAsciiMode()
        val activity = pageHost()
        val dir = SchemaManager.getRimeDir(activity)
        // The package is a zip holding only the schema YAML, served as the market scheme's
        // package.
        val pkg = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { it.putNextEntry(ZipEntry("qiu_pinyin.schema.yaml")); it.write(qiuPinyinText(dir).toByteArray()) }
        }.toByteArray()
        // Set before the download, so tearDown removes the file the install writes even if the
        // test fails.
        qiuPinyin = File(dir, "qiu_pinyin.schema.yaml")
        // Also kept in the field, so tearDown stops this server.
        val server = MockWebServer().also { this.server = it }
        LocalHttps.start(server)
        val base = server.url("/store/")
        serveMarketSchemes(server, pkg)
        File(dir, "xime.custom.yaml").writeText("store_index:\n  base_urls: [\"$base\"]\n")

        // The keyboard's schema list is open while the schema is installed from the market.
        tapTag("bar:menu")
        until("the schema button in the menu") { semanticsNodes().any { it.tag == "menu-item:schema" } }
        tapTag("menu-item:schema")
        until("the schema list") { semanticsNodes().any { it.tag == "schema:rime_ice" } }
        activity.setContent { GuideText.MarketSchemeDetailContent("market_pinyin") {} }
        node { it.text == "版本历史" }
        // The first 下载 belongs to the newest version; MarketHubTest shows that the second one's
        // package fails its checksum.
        click(all().first { it.text == "下载" })
        // Installed and deployed without another step: the open list shows it.
        until({ RimeEngine.instance.getAvailableSchemas() }) { semanticsNodes().any { it.tag == "schema:qiu_pinyin" } }
        // Last in the list, below its visible part.
        click(node { it.tag == "schema:qiu_pinyin" })
        // Waits for both the schema switch and the drawn letter keys before typing.
        until({ RimeEngine.instance.getCurrentSchema() }) {
            host.service.uiState.value.currentSchemaId == "qiu_pinyin" && semanticsNodes().any { it.tag == "letter-key:q" }
        }
        host.typeWord("qiutian")
        assertEquals("\u79cb\u5929", host.edit.text.toString())
        host.service.onDestroy()
    }

    @Test
    fun aSchemaInTheUserFolderIsListedAndTappedBecomesTheOneTheKeyboardStartsWith() {
        val activity = pageHost()
        File(SchemaManager.getRimeDir(activity).apply { mkdirs() }, "wubi86.schema.yaml").writeText(wubi)
        activity.setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}) }

        click(node { it.tag == "settings-search-anchor:五笔86" })
        // The service reads the current schema when an input starts; the schema menu lists the enabled ones.
        waitFor { SettingsPreferences.getCurrentSchema(activity) == "wubi86" }
        assertTrue("wubi86" in SchemaManager.getEnabledSchemas(activity))
        waitFor { "当前" in texts() }
    }

    @Test
    fun theImportRouteCopiesThePickedSchemaFileIntoTheUserFolderAndListsIt() {
        val activity = pageHost()
        val picked = File(activity.cacheDir, "wubi86.schema.yaml").apply { writeText(wubi) }
        val notes = File(activity.cacheDir, "notes.txt").apply { writeText("not a schema") }
        // openImport = true makes the page launch the file picker as soon as it opens.
        activity.setContent { PluginEntries.SchemaSettingsContent(onBack = {}, onMarket = {}, openImport = true) }

        node { it.tag == "schema-settings" }
        // Robolectric's shadow records the picker request instead of opening it.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // The clip carries two picked files: the schema and a plain text file.
        val result = Intent().apply {
            clipData = android.content.ClipData.newUri(activity.contentResolver, "", Uri.fromFile(picked))
                .apply { addItem(android.content.ClipData.Item(Uri.fromFile(notes))) }
        }
        // Delivering RESULT_OK with the clip hands both picks back to the page.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)

        node { it.tag == "settings-search-anchor:五笔86" }
        assertEquals(wubi, File(SchemaManager.getRimeDir(activity), "wubi86.schema.yaml").readText())
        // The text file must not be copied, which is why the message below counts only one file.
        assertTrue(!File(SchemaManager.getRimeDir(activity), "notes.txt").exists())
        waitFor { "已导入 1 个文件，重新部署后可用" in texts() }
    }
}
